/*
 * Callback that receives the location provider which has just stored a new position.
 */
package com.zalrano.lcs;

public interface ILocationHandler {
	abstract public void onLocationObtain(LcsAbstract provider);
}
