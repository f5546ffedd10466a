/*
 * Mutable holder for one review, filled through setters; id and username can be set but are not
 * read back here, and the thumbnail is kept as the very byte array passed in, not a copy.
 */
package com.norrerex.muro.models;

public class Review {

	private int id;
	private String username;
	private String name;
	private String review;
	private byte[] thumb;

	public void setId(int id) {
		this.id = id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public byte[] getThumb() {
		return thumb;
	}

	public void setThumb(byte[] thumb) {
		this.thumb = thumb;
	}

}
