/*
 * Holds one store entry with its location, thumbnail bytes, audio details and feature flags. The
 * setters convert raw storage values: integer flags become booleans, with any value above zero
 * meaning true, and coordinates arrive as strings and are parsed to Double.
 */
package com.norrerex.muro.models;

public class Store {

	private int id;
	private int category;
	private String name;
	private String address;
	private String desc;
	/**
	 * Boxed, so on an instance made with the empty constructor getLat and getLon return null until
	 * the setter runs.
	 */
	private Double lat;
	private Double lon;
	private byte[] thumb;
	private boolean featured;
	private String audio_url;
	private String audio_track_min;
	private boolean audio_enabled;
	private boolean enable_button_ar;
	private boolean enable_button_handicapped;
	private boolean bookmarked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Double getLat() {
		return lat;
	}

	/**
	 * An empty string gives 0.0, so "" and "0" read the same; a non-numeric string throws
	 * NumberFormatException and null throws NullPointerException at length().
	 */
	public void setLat(String lat) {
		this.lat = (lat.length() > 0) ? Double.parseDouble(lat) : 0.0;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = (lon.length() > 0) ? Double.parseDouble(lon) : 0.0;
	}

	public byte[] getThumb() {
		return thumb;
	}

	public void setThumb(byte[] thumb) {
		this.thumb = thumb;
	}

	public boolean isFeatured() {
		return featured;
	}

	/**
	 * Example: 1 or 2 give true, while 0 and negative values give false; the other int flag
	 * setters follow the same rule.
	 */
	public void setFeatured(int featured) {
		this.featured = featured > 0;
	}

	public boolean hasAudio() {
		return audio_enabled;
	}

	public void setAudioEnabled(int audioEnabled) {
		this.audio_enabled = audioEnabled > 0;
	}

	public String getAudio_url() {
		return audio_url;
	}

	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}

	public String getAudio_track_min() {
		return audio_track_min;
	}

	public void setAudio_track_min(String audio_track_min) {
		this.audio_track_min = audio_track_min;
	}

	public boolean isAREnabled() {
		return enable_button_ar;
	}

	public void setAREnabled(int enable_button_ar) {
		this.enable_button_ar = enable_button_ar > 0;
	}

	public boolean isHandicapped() {
		return enable_button_handicapped;
	}

	public void setHandicapped(int enable_button_handicapped) {
		this.enable_button_handicapped = enable_button_handicapped > 0;
	}

	public boolean isBookmarked() {
		return bookmarked;
	}

	public void setBookmarked(int bookmarked) {
		this.bookmarked = bookmarked > 0;
	}

	public Store() {
	}

	/**
	 * Takes lat and lon as strings and the flags as ints and routes all of them through the
	 * setters, so the same parsing and greater-than-zero rules apply; address and desc are
	 * assigned in a different order from the parameters but each reaches its own field.
	 */
	public Store(int id, int category, String name, String address, String desc, String lat, String lon, int featured, byte[] thumb, int hasAudio, String audio_url, String audio_track_min, int hasAr, int hasHandicap, int isBookmarked) {
		super();
		this.setId(id);
		this.setCategory(category);
		this.setName(name);
		this.setDesc(desc);
		this.setAddress(address);
		this.setLat(lat);
		this.setLon(lon);
		this.setThumb(thumb);
		this.setFeatured(featured);
		this.setThumb(thumb);
		this.setAudioEnabled(hasAudio);
		this.setAudio_url(audio_url);
		this.setAudio_track_min(audio_track_min);
		this.setAREnabled(hasAr);
		this.setHandicapped(hasHandicap);
		this.setBookmarked(isBookmarked);
	}

}
