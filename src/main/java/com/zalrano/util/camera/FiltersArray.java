/*
 * Each effect index picks a row of eleven coefficients, and every pixel of the buffer runs through
 * one fixed formula with that row, so a new filter is one more row at its slot's position and
 * reordering rows changes which slot means what.
 */
package com.zalrano.util.camera;

/**
 * The CPU colour filters of the non-GL editor. process() applies the filter of one effect slot
 * (ImageMerger.IMAGE_EFFECT_*) to ARGB pixels in place: grey, saturation, contrast, brightness,
 * a per-channel tint and a vignette, in that order. Slots without a row are left as they are.
 */
public final class FiltersArray {

	/**
	 * Column positions within a FILTERS row.
	 */
	private static final int GRAY = 0, SAT = 1, CONTRAST = 2, BRIGHT = 3, R_MUL = 4, G_MUL = 5, B_MUL = 6,
			R_ADD = 7, G_ADD = 8, B_ADD = 9, VIGNETTE = 10;

	/** One row per effect slot: {grey, saturation, contrast, brightness, r*, g*, b*, r+, g+, b+, vignette}. */
	private static final float[][] FILTERS = {
		null, // normal
		{ 0, 0.8f, 1.05f, 0, 1.00f, 0.90f, 1.10f, 10, 0, 20, 0.2f }, // violet
		{ 0, 1.1f, 1.10f, 10, 1.05f, 1.00f, 0.95f, 10, 5, 0, 0.3f }, // amaro
		{ 0, 0.9f, 0.95f, 15, 1.08f, 1.02f, 0.90f, 15, 10, 0, 0.2f }, // rise
		{ 0, 0.7f, 1.05f, 10, 0.95f, 1.00f, 1.10f, 0, 5, 15, 0.1f }, // polar
		{ 0, 0.9f, 1.15f, 5, 0.92f, 1.00f, 1.10f, 0, 5, 20, 0.4f }, // hudson
		{ 0, 1.2f, 1.35f, 0, 1.05f, 1.00f, 0.85f, 5, 0, 20, 0.6f }, // xproii
		{ 0, 1.3f, 1.30f, 0, 1.00f, 1.00f, 1.00f, 0, 0, 0, 0.7f }, // lomofi
		{ 1, 0.0f, 1.40f, -10, 1.00f, 1.00f, 1.00f, 0, 0, 0, 0.6f }, // gothic
		{ 0, 0.7f, 0.90f, 10, 1.10f, 1.00f, 0.85f, 20, 10, 0, 0.4f }, // eirlybird
		{ 0, 0.6f, 1.10f, -15, 1.00f, 0.95f, 1.00f, 5, 0, 10, 0.7f }, // sutro
		{ 0, 0.9f, 1.20f, 5, 1.10f, 0.95f, 0.85f, 30, 10, 0, 0.5f }, // toaster
		{ 0, 0.8f, 1.25f, 0, 1.05f, 1.00f, 0.90f, 10, 5, 0, 0.3f }, // brannan
		{ 1, 0.0f, 1.10f, 5, 1.00f, 1.00f, 1.00f, 0, 0, 0, 0.0f }, // inkwell
		{ 0, 1.0f, 1.05f, 15, 1.05f, 1.00f, 1.00f, 15, 5, 10, 0.0f }, // aibao
		{ 0, 0.9f, 0.95f, 15, 1.00f, 1.05f, 1.05f, 10, 15, 20, 0.1f }, // walden
		{ 0, 1.2f, 1.20f, 0, 1.05f, 1.00f, 0.90f, 5, 0, 0, 0.5f }, // hefe
		{ 0, 1.0f, 1.05f, 10, 1.08f, 1.00f, 0.92f, 15, 10, 5, 0.1f }, // valencia
		{ 0, 1.0f, 1.10f, 5, 1.05f, 0.95f, 0.85f, 25, 10, 30, 0.0f }, // nashville
		{ 0, 0.5f, 1.00f, 0, 1.10f, 1.00f, 0.80f, 20, 10, 0, 0.3f }, // classic
		{ 0, 0.9f, 1.00f, 10, 1.10f, 0.95f, 0.95f, 20, 5, 10, 0.1f }, // 1977
		{ 0, 1.1f, 1.05f, 5, 1.15f, 1.00f, 0.80f, 25, 10, 0, 0.0f }, // kelvin
	};

	private FiltersArray() {
	}

	public static void process(int status, int[] pixels, int width, int height) {
		// Slot 0, negative or out-of-range slots and null rows return with the pixels untouched.
		if (status <= 0 || status >= FILTERS.length || FILTERS[status] == null)
			return;
		float[] f = FILTERS[status];
		// max is the squared distance from the centre to a corner, so the vignette factor runs
		// from 1 at the centre to 1 - vignette at the corners, e.g. 0.4 for a 0.6 row.
		float cx = width / 2f, cy = height / 2f, max = cx * cx + cy * cy;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				int p = pixels[i];
				float r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
				// Saturation pulls each channel toward this luma, 0 giving grey and values above 1
				// stronger colour.
				float lum = 0.299f * r + 0.587f * g + 0.114f * b;
				if (f[GRAY] != 0) {
					r = g = b = lum;
				} else {
					r = lum + (r - lum) * f[SAT];
					g = lum + (g - lum) * f[SAT];
					b = lum + (b - lum) * f[SAT];
				}
				// Example for gothic (contrast 1.4, brightness -10, multipliers 1, adds 0) on a
				// grey of 200: 72 × 1.4 + 128 - 10 = 218.8, stored as 218.
				r = ((r - 128) * f[CONTRAST] + 128 + f[BRIGHT]) * f[R_MUL] + f[R_ADD];
				g = ((g - 128) * f[CONTRAST] + 128 + f[BRIGHT]) * f[G_MUL] + f[G_ADD];
				b = ((b - 128) * f[CONTRAST] + 128 + f[BRIGHT]) * f[B_MUL] + f[B_ADD];
				if (f[VIGNETTE] != 0) {
					float dx = x - cx, dy = y - cy;
					float v = 1 - f[VIGNETTE] * (dx * dx + dy * dy) / max;
					r *= v;
					g *= v;
					b *= v;
				}
				// Alpha is kept; clamp limits each channel to 0..255 and drops the fraction.
				pixels[i] = (p & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
			}
		}
	}

	private static int clamp(float c) {
		return c < 0 ? 0 : (c > 255 ? 255 : (int) c);
	}
}
