/*
 * Holds one news row: id, title, body, link, photo bytes and creation time.
 */
package com.norrerex.muro.models;

public class News {

	private int id;
	private String title;
	private String content;
	private String url;
	/**
	 * NewsDetailsActivity treats both null and an empty array as no photo.
	 */
	private byte[] photo;
	/**
	 * Seconds since the epoch as an int; readers must widen it before scaling to milliseconds.
	 */
	private int created_at;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public int getCreated() {
		return created_at;
	}

	public void setCreated(int created_at) {
		this.created_at = created_at;
	}

	public News() {
	}

	/**
	 * created is stored as given, so callers pass seconds, not milliseconds.
	 */
	public News(int id, String title, String content, String url, byte[] photo, int created) {
		super();
		this.setId(id);
		this.setTitle(title);
		this.setContent(content);
		this.setUrl(url);
		this.setPhoto(photo);
		this.setCreated(created);
	}

}
