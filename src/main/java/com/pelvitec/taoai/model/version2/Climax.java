/*
 * Hot-selling home entry; a BaseHome subtype adding only a fixed serialVersionUID.
 */
package com.pelvitec.taoai.model.version2;

import com.pelvitec.taoai.model.BaseHome;

/**
 * 热销
 * 
 */
public class Climax extends BaseHome {

	private static final long serialVersionUID = -6028703039905223131L;

}
