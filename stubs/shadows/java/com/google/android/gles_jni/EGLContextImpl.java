/*
 * Stand-in for the device's EGL context (android-all's loads the absent GL natives): part of the EGL stand-in in
 * EGLImpl. Its GL accepts every GL10 call and does nothing.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {

	/**
	 * glGetString gives null here; a device's GL gives a string.
	 */
	private static final GL GL = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);

	long mEGLContext;

	public EGLContextImpl(long context) {
		mEGLContext = context;
	}

	@Override
	public GL getGL() {
		return GL;
	}
}
