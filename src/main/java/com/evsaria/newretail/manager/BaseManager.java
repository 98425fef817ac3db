/*
 * Empty abstract base with a no-argument constructor and no shared state.
 */
package com.evsaria.newretail.manager;

public abstract class BaseManager {

	public BaseManager() {
	}

}
