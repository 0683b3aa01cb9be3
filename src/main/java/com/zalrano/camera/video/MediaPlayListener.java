/*
 * Callback that receives a media timeout value as a long.
 */
package com.zalrano.camera.video;

public interface MediaPlayListener
{
    public void onMediaTimeOut(final long timeout);
}
