/*
 * Subclass of SIThirdPlatform that adds nothing but its own serialVersionUID.
 */
package com.pelvitec.i.model;

public class SinaWeiboPlatform extends SIThirdPlatform {
	private static final long serialVersionUID = 6190284758905404137L;

}
