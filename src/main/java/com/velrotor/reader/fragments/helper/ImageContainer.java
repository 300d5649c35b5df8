package com.velrotor.reader.fragments.helper;

/**
 * Something that has an image to download, such as an edition cover.
 */
public interface ImageContainer {

	/**
	 * @return the absolute URL of the image, or null when there is none
	 */
	String getImageUrl();
}
