// Stand-in for the album picker's image entry: a local file path.
package com.king.photo.util;

public class ImageItem {
	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
