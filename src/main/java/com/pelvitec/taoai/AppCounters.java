/*
 * Holds three process-wide badge counts, for cart, me and order, each starting at zero.
 */
package com.pelvitec.taoai;

public class AppCounters {

	public static int cartBadgeCount = 0;
	public static int meBadgeCount = 0;
	public static int orderBadgeCount = 0;
}
