package com.pelvitec.i.model;

/**
 * A picture of the media store: imageUrl is its file path.
 */
public class Picture extends SIBean {
	private static final long serialVersionUID = 1L;
	private String imageId;
	private String imageUrl;
	private String thumbnailPath;
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

}
