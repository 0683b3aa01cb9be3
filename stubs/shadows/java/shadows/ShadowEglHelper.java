/*
 * Part of the EGL stand-in (com.google.android.gles_jni.EGLImpl) for GLSurfaceView's GL thread: Robolectric's
 * sandbox keeps its own javax.microedition.khronos.opengles.GL, so the thread cannot take the context's GL; its
 * renderers get none (null) and go on drawing nothing.
 */
package shadows;

import javax.microedition.khronos.opengles.GL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class ShadowEglHelper {

	@Implementation
	protected GL createGL() {
		return null;
	}
}
