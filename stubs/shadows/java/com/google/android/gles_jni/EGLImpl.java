/*
 * Stand-in for the device's EGL 1.0 (what EGLContext.getEGL() gives to GLSurfaceView, GLProducerThread and
 * GLMediacodecThread). Robolectric loads javax.microedition.khronos.egl outside its sandbox, so no shadow reaches
 * this class: this one, first on the test classpath, takes the place of android-all's, whose natives are absent.
 * It gives a display, a config with the sizes asked for, a context and surfaces, and accepts the calls; nothing is
 * drawn (GLES20 stays Robolectric's no-ops, so glReadPixels leaves the buffer as it is).
 */
package com.google.android.gles_jni;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

	private static final Map<EGLConfig, int[]> asked = Collections.synchronizedMap(new WeakHashMap<EGLConfig, int[]>());

	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return new EGLDisplayImpl(1);
	}

	public boolean eglInitialize(EGLDisplay display, int[] version) {
		return true;
	}

	/**
	 * Always reports one config whatever the attribs ask, where EGL reports only the configs that
	 * match them, possibly none.
	 */
	public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] num) {
		num[0] = 1;
		if (configs != null && size > 0) {
			configs[0] = new EGLConfigImpl(1);
			asked.put(configs[0], attribs);
		}
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		int[] a = asked.get(config);
		value[0] = 0;
		// An attribute not in the request reads 0, where EGL gives the config's own value.
		for (int i = 0; a != null && i + 1 < a.length; i += 2) {
			if (a[i] == attribute) {
				value[0] = a[i + 1];
			}
		}
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] num) {
		return eglChooseConfig(display, new int[] { EGL_NONE }, configs, size, num);
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
		return new EGLContextImpl(1);
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
		return new EGLSurfaceImpl(1);
	}

	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
		return new EGLSurfaceImpl(1);
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
		return new EGLSurfaceImpl(1);
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		return true;
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
		return true;
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	public boolean eglReleaseThread() {
		return true;
	}

	public boolean eglWaitGL() {
		return true;
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		return true;
	}

	/**
	 * Leaves value untouched, where EGL writes the surface's width, height or other attribute.
	 */
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		return true;
	}

	public String eglQueryString(EGLDisplay display, int name) {
		return "";
	}

	public int eglGetError() {
		return EGL_SUCCESS;
	}

	/**
	 * Stays EGL_NO_CONTEXT even after eglMakeCurrent, where EGL gives the context made current.
	 */
	public EGLContext eglGetCurrentContext() {
		return EGL_NO_CONTEXT;
	}

	public EGLDisplay eglGetCurrentDisplay() {
		return EGL_NO_DISPLAY;
	}

	public EGLSurface eglGetCurrentSurface(int readdraw) {
		return EGL_NO_SURFACE;
	}
}
