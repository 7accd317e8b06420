/*
 * Declares an SIBean subtype that adds only a serialVersionUID and no fields of its own.
 */
package com.pelvitec.taoai.model;

import com.pelvitec.i.model.SIBean;

/**
 * 使用帮助
 */
public class UseHelp extends SIBean {

	private static final long serialVersionUID = -3599562927633413722L;


}
