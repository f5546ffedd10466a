/*
 * Holds one category row: id, name, two images as raw bytes, and whether it may appear on the map.
 */
package com.norrerex.muro.models;

public class Category {

	private int id;
	private String name;
	private byte[] icon;
	private byte[] thumb;
	private boolean allowed_in_map;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getIcon() {
		return icon;
	}

	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	public byte[] getThumb() {
		return thumb;
	}

	public void setThumb(byte[] thumb) {
		this.thumb = thumb;
	}

	public boolean isAllowedInMap() {
		return allowed_in_map;
	}

	/**
	 * Takes the stored integer: any value above 0 is true, so 1 gives true, while 0 or a negative
	 * value gives false.
	 */
	public void setAllowedInMap(int allowed_in_map) {
		this.allowed_in_map = allowed_in_map > 0;
	}

	public Category() {
	}

	/**
	 * Goes through the setters so allowedInMap gets the same conversion.
	 */
	public Category(int id, String name, byte[] icon, byte[] thumb, int allowedInMap) {
		super();
		this.setId(id);
		this.setName(name);
		this.setIcon(icon);
		this.setThumb(thumb);
		this.setAllowedInMap(allowedInMap);
	}

}
