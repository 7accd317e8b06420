/*
 * Bean for one album holding its name, a picture count and its picture list, all filled through
 * setters.
 */
package com.pelvitec.i.model;

import java.util.ArrayList;

/**
 * One album (media store bucket) with its pictures.
 */
public class ListItemAlbum extends SIBean {
	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * Set separately from pictureList; nothing here keeps it equal to the list's size.
	 */
	private int count;
	private ArrayList<Picture> pictureList;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public ArrayList<Picture> getPictureList() {
		return pictureList;
	}
	public void setPictureList(ArrayList<Picture> pictureList) {
		this.pictureList = pictureList;
	}

}
