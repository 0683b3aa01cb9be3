/*
 * Stand-in for a decoder that draws on a Surface (android.media.MediaCodec configured with one, as GLMediacodecThread
 * does), on Robolectric's ShadowMediaCodec, whose codec hands each buffer on as it is: a buffer released to be
 * rendered tells the Surface's SurfaceTexture that a frame is available, as the device does. Nothing is drawn.
 */
package shadows;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.view.Surface;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(MediaCodec.class)
public class ShadowSurfaceCodec extends ShadowMediaCodec {

	private Surface surface;

	/**
	 * Below SDK 27 this is not used, so the Surface is never kept and no frame is signalled.
	 */
	@Override
	@Implementation(minSdk = 27)
	protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto, Object descrambler, int flags) {
		this.surface = surface;
		super.native_configure(keys, values, surface, crypto, descrambler, flags);
	}

	@Override
	@Implementation
	protected void releaseOutputBuffer(int index, boolean render) {
		super.releaseOutputBuffer(index, render);
		if (render && surface != null) {
			SurfaceTexture texture = ((ShadowSurface) Shadow.extract(surface)).getSurfaceTexture();
			ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
					ClassParameter.from(WeakReference.class, new WeakReference<SurfaceTexture>(texture)));
		}
	}
}
