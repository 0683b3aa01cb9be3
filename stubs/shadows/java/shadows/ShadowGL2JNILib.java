/*
 * Stand-in for the native gl2jni library behind com.zalrano.camera.glsl.GL2JNILib (the device's renderer), as a
 * Robolectric shadow: it keeps the picture that step() is handed and gives it back where the code reads pixels back
 * (step in its save state, getBitmapArray, addWaterMark2), unchanged but for its size: the 640x640 that the code
 * reads (nearest pixel). GL counts as initialised from init() to close(). No filter, blur, frame or mark is drawn;
 * its other natives stay no-ops.
 */
package shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.zalrano.camera.glsl.GL2JNILib", isInAndroidSdk = false)
public class ShadowGL2JNILib {

	private static final int SIDE = 640;
	private static volatile boolean initialized;
	private static volatile int[] picture;

	@Implementation
	protected static void init(int width, int height, int texwidth, int texheight, String apkpath) {
		initialized = true;
	}

	@Implementation
	protected static void close() {
		initialized = false;
	}

	@Implementation
	protected static boolean isGLInitialized() {
		return initialized;
	}

	@Implementation
	protected static int[] step(int state, int[] pixels, byte[] yuv, int width, int height, float mba, float msa, float mca) {
		if (pixels != null) {
			picture = new int[SIDE * SIDE];
			for (int i = 0; i < picture.length; i++) {
				picture[i] = pixels[(i / SIDE) * height / SIDE * width + (i % SIDE) * width / SIDE];
			}
		}
		return state == 2 ? picture : null;
	}

	@Implementation
	protected static int[] getBitmapArray() {
		return picture;
	}

	@Implementation
	protected static int[] addWaterMark2(String fileString, float[] matrix) {
		return picture;
	}

	@Resetter
	public static void reset() {
		initialized = false;
		picture = null;
	}
}
