/*
 * Part of the EGL stand-in (com.google.android.gles_jni.EGLImpl) for GLSurfaceView's GL thread: Robolectric's
 * sandbox keeps its own javax.microedition.khronos.opengles.GL, so once that is loaded no sandbox class can take the
 * context's GL (a loader constraint fails); the thread takes none (null) and its renderers draw nothing.
 */
package shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class ShadowEglHelper {

	@Implementation
	protected Object createGL() { // Object: naming GL here would load the sandbox's own GL
		return null;
	}
}
