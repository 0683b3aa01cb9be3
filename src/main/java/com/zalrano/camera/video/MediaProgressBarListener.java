/*
 * Callbacks for a media progress display: a timeout value, a near-finish notice and integer
 * progress updates.
 */
package com.zalrano.camera.video;

public interface MediaProgressBarListener
{
    void onMediaTimeOut(final long timeout);

    void comingFinish();

    void publishProgress(final int status);
}
