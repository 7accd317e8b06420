package com.pelvitec.i.model;

import java.util.List;

/**
 * One city: n is "name,code" and l its districts, each also "name,code".
 */
public class ItemCity extends SIBean {
	private static final long serialVersionUID = 1L;
	/**
	 * n starts empty, not null. l stays null until it is filled.
	 */
	private String n = "";
	private List<String> l = null;
	public String getN() {
		return n;
	}
	public void setN(String n) {
		this.n = n;
	}
	public List<String> getL() {
		return l;
	}

}
