/*
 * Callback receiving a YUV frame buffer with its width and height.
 */
package com.zalrano.camera.video.play;

import java.nio.ByteBuffer;

public interface IVFCallback
{
    public abstract void loadRenderTexture(ByteBuffer yuvData, int width, int height);
}
