package com.pelvitec.i.model;

/**
 * Envelope of a single-object response: code 0 is success, msg the server's text, data the
 * object. activeImage and activeDesc come with activity pages.
 */
public class SIData<T> extends SIBean {
	private static final long serialVersionUID = 1L;
	private int code;
	private String msg;
	/**
	 * T is erased at run time, so a parser filling data needs the full parameterized type.
	 */
	private T data;
	private String activeImage;
	private String activeDesc;
	/**
	 * Read data only when this is 0.
	 */
	public int getCode() {
		return code;
	}
	public String getMsg() {
		return msg;
	}
	public T getData() {
		return data;
	}
	public void setData(T data) {
		this.data = data;
	}
	public String getActiveImage() {
		return activeImage;
	}
	public String getActiveDesc() {
		return activeDesc;
	}

}
