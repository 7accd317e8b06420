package com.pelvitec.taoai;

public class AppCounters {

	public static int pendingRequests = 0;
	public static int activeRequests = 0;
	public static int failedRequests = 0;
}
