/*
 * Holds a single listener of an empty marker interface, set through setListener.
 */
package com.pelvitec.app.listener;

public class ListenerHolder {
	public interface Listener {
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
