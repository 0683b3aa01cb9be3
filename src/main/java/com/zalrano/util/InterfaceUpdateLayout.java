/*
 * A single-callback contract for objects that can refresh their layout on request.
 */
package com.zalrano.util;

public interface InterfaceUpdateLayout {
	public void updateLayout();
}
