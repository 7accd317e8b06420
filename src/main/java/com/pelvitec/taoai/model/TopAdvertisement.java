/*
 * Reuses every BaseHome field unchanged; DataHome keeps a list of these.
 */
package com.pelvitec.taoai.model;

public class TopAdvertisement extends BaseHome {

	private static final long serialVersionUID = -9197789595597387279L;

}
