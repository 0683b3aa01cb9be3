/*
 * Callback that receives an integer status for an effect download.
 */
package com.zalrano.camera;

public interface EffectDownloadListener {

    public void onListener(int status);
    
}
