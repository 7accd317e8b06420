/*
 * Empty Serializable base that model beans such as ItemProvince extend.
 */
package com.pelvitec.i.model;

import java.io.Serializable;

public class SIBean implements Serializable{
	private static final long serialVersionUID = 1L;
}
