package com.pelvitec.app;

/**
 * Broadcast actions shared by the framework's receivers and their senders.
 */
public class ActionManager {
	private static ActionManager instance;

	/**
	 * Receivers register for this exact string and senders broadcast it, so both sides must read
	 * it from here.
	 */
	private String forceRefreshAction = "com.pelvitec.action.FORCE_REFRESH";

	public static ActionManager getInstance() {
		if (instance == null) {
			instance = new ActionManager();
		}
		return instance;
	}

	// 强制刷新广播
	public String getForceRefreshAction() {
		return forceRefreshAction;
	}
}
