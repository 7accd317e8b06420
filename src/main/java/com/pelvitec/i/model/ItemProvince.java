/*
 * Serializable bean holding a string n, empty by default, and a list l of ItemCity entries that
 * stays null until setL is called.
 */
package com.pelvitec.i.model;

import java.util.List;

public class ItemProvince extends SIBean {
	private static final long serialVersionUID = 8209354388591740600L;
	private String n = "";
	private List<ItemCity> l = null;
	public String getN() {
		return n;
	}
	public void setN(String n) {
		this.n = n;
	}
	public List<ItemCity> getL() {
		return l;
	}
	public void setL(List<ItemCity> l) {
		this.l = l;
	}
	
}
