/*
 * Holds every field of one store for display, converting raw values as they are set. Most flags
 * arrive as ints and are kept as booleans, with any value above zero meaning true. Coordinates
 * arrive as strings and are parsed to Double. The long constructor routes each value through its
 * setter, so the same conversions apply whether an object is built at once or filled field by
 * field.
 */
package com.norrerex.muro.models;

public class DetailedStore {
	
	private int id;
	private int category;
	private String name;
	private String address;
	private String desc;
	/**
	 * Boxed, so a store built with the empty constructor returns null from getLat and getLon until
	 * a setter runs; unboxing that null throws.
	 */
	private Double lat;
	private Double lon;
	/**
	 * Image bytes, which can be empty when no image URL was given.
	 */
	private byte[] thumb;
	
	private boolean featured;
	
	private boolean audio_enabled;
	private String audio_url;
	private String audio_track_min;
	
	private boolean enable_button_ar;
	
	private String video_url;
	private boolean is_YouTube_video;
	
	private String extra_url;
	
	private String phone_no;
	private String email;
	private String website;

	private boolean enable_button_video;
	private boolean enable_button_extra_url;
	private boolean enable_button_call;
	private boolean enable_button_email;
	private boolean enable_button_website;
	private boolean hide_all_button;

	private boolean enable_ratings;
	private boolean enable_comments;
	/**
	 * The raw sum and count are kept separately; no average is computed in this class.
	 */
	private int rating_total;
	private int rating_count;
	private boolean is_handicapped;

	/**
	 * A user choice rather than server data; the refresh task restores it onto the stores after
	 * replacing them.
	 */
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
	public void setLat(String lat) {
		// An empty string gives 0.0: "" becomes 0.0 and "48.2" becomes 48.2. A non-numeric string
		// throws NumberFormatException, and a null one throws NullPointerException at length().
		this.lat = lat.length() > 0 ? Double.parseDouble(lat) : 0;
	}
	public Double getLon() {
		return lon;
	}
	public void setLon(String lon) {
		// Same parsing rule as setLat.
		this.lon = lon.length() > 0 ? Double.parseDouble(lon) : 0;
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
	public void setFeatured(int featured) {
		// Any positive int means true: 1 and 2 give true, while 0 and -1 give false. The other
		// int-taking flag setters use the same rule.
		this.featured = (featured > 0);
	}
	public boolean hasAudio() {
		return audio_enabled;
	}
	public void setAudioEnabled(int audio_enabled) {
		this.audio_enabled = (audio_enabled > 0);
	}
	public String getAudioUrl() {
		return audio_url;
	}

	public void setAudioUrl(String audio_url) {
		this.audio_url = audio_url;
	}

	public String getAudioTrackMin() {
		return audio_track_min;
	}

	public void setAudioTrackMin(String audio_track_min) {
		this.audio_track_min = audio_track_min;
	}

	public boolean isAREnabled() {
		return enable_button_ar;
	}

	public void setAREnabled(int enable_ar) {
		this.enable_button_ar = (enable_ar > 0);
	}

	public String getVideo() {
		return video_url;
	}

	public void setVideo(String video) {
		this.video_url = video;
	}

	public String getExtraUrl() {
		return extra_url;
	}

	public void setExtraUrl(String extra_url) {
		this.extra_url = extra_url;
	}

	public String getPhone() {
		return phone_no;
	}

	public void setPhone(String phone_no) {
		this.phone_no = phone_no;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public boolean isYouTube() {
		return is_YouTube_video;
	}

	public void setIsYouTube(int is_YouTube_video) {
		this.is_YouTube_video = (is_YouTube_video > 0);
	}

	public boolean isVideoEnabled() {
		return enable_button_video;
	}

	public void setVideoEnabled(int enable_button_video) {
		this.enable_button_video = (enable_button_video > 0);
	}

	public boolean isExtraUrlEnabled() {
		return enable_button_extra_url;
	}

	public void setExtraUrlEnabled(int enable_button_extra_url) {
		this.enable_button_extra_url = (enable_button_extra_url > 0);
	}

	public boolean isCallEnabled() {
		return enable_button_call;
	}

	public void setCallEnabled(int enable_button_call) {
		this.enable_button_call = (enable_button_call > 0);
	}

	public boolean isEmailEnabled() {
		return enable_button_email;
	}

	public void setEmailEnabled(int enable_button_email) {
		this.enable_button_email = (enable_button_email > 0);
	}

	public boolean isWebsiteEnabled() {
		return enable_button_website;
	}

	public void setWebsiteEnabled(int enable_button_website) {
		this.enable_button_website = (enable_button_website > 0);
	}

	public boolean hideAllButtons() {
		return hide_all_button;
	}

	public void setAllButtonsHidden(int hide_all_button) {
		this.hide_all_button = (hide_all_button > 0);
	}

	public boolean areRatingsEnabled() {
		return enable_ratings;
	}

	public void setRatingsEnabled(int enable_ratings) {
		this.enable_ratings = (enable_ratings > 0);
	}

	public boolean areCommentsEnabled() {
		return enable_comments;
	}

	public void setCommentsEnabled(int enable_comments) {
		this.enable_comments = (enable_comments > 0);
	}

	public int getRatingTotal() {
		return rating_total;
	}

	public void setRatingTotal(int rating_total) {
		this.rating_total = rating_total;
	}

	public int getRatingCount() {
		return rating_count;
	}

	public void setRatingCount(int rating_count) {
		this.rating_count = rating_count;
	}

	public boolean isHandicapped() {
		return is_handicapped;
	}

	public void setHandicapped(int is_handicapped) {
		this.is_handicapped = (is_handicapped > 0);
	}

	public boolean isBookmarked() {
		return bookmarked;
	}

	/**
	 * Takes an int like the other flags, so a stored 0 or 1 can be passed directly.
	 */
	public void setBookmarked(int is_bookmarked) {
		this.bookmarked = (is_bookmarked > 0);
	}


	/**
	 * Leaves every field at its default: null strings, thumb and coordinates, false flags and zero
	 * counts.
	 */
	public DetailedStore() {

	}

	/**
	 * lat and lon must be non-null, though they may be empty, because setLat and setLon call
	 * length() on them. The parameters are not grouped by feature; for example, isYouTube comes
	 * after website rather than beside video_url. Callers must therefore match positions with
	 * care.
	 */
	public DetailedStore(int id, int category, String name, String address, String desc, String lat, String lon, int featured, byte[] thumb, int hasAudio, String audio_url, String audio_track_min, int hasAr, String video_url, String extra_url, String phone_no, String email, String website, int isYouTube, int enableVideo, int enableExtraUrl, int enableCall, int enableEmail, int enableWebsite, int hideAllButtons, int enableRatings, int enableComments, int ratingTotal, int ratingCount, int handicapped, int bookmarked) {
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
		this.setAudioUrl(audio_url);
		this.setAudioTrackMin(audio_track_min);
		this.setAREnabled(hasAr);
		this.setVideo(video_url);
		this.setExtraUrl(extra_url);
		this.setPhone(phone_no);
		this.setEmail(email);
		this.setWebsite(website);
		this.setIsYouTube(isYouTube);
		this.setVideoEnabled(enableVideo);
		this.setExtraUrlEnabled(enableExtraUrl);
		this.setCallEnabled(enableCall);
		this.setEmailEnabled(enableEmail);
		this.setWebsiteEnabled(enableWebsite);
		this.setAllButtonsHidden(hideAllButtons);
		this.setRatingsEnabled(enableRatings);
		this.setCommentsEnabled(enableComments);
		this.setRatingTotal(ratingTotal);
		this.setRatingCount(ratingCount);
		this.setHandicapped(handicapped);
		this.setBookmarked(bookmarked);
	}
}
