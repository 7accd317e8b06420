/*
 * Recommended home entry; a BaseHome subtype adding only a fixed serialVersionUID.
 */
package com.pelvitec.taoai.model.version2;

import com.pelvitec.taoai.model.BaseHome;

/**
 * 推荐
 * 
 */
public class Recommend extends BaseHome {

	private static final long serialVersionUID = -9050005006623924654L;
}
