/*
 * Holds one guide row: id, name, description, icon, a waypoints flag and image, and a map icon,
 * with images kept as raw bytes.
 */
package com.norrerex.muro.models;

public class Guide {

	private int id;
	private String name;
	private String desc;
	private byte[] icon;
	private boolean enable_waypoints;
	private byte[] image_waypoints;
	private byte[] guide_map_icon;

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public byte[] getIcon() {
		return icon;
	}

	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	/**
	 * Takes the stored integer; any value above 0 enables waypoints, so 0 or a negative value
	 * disables them.
	 */
	public void setWaypointsEnabled(int enable_waypoints) {
		this.enable_waypoints = enable_waypoints > 0;
	}

	public void setWaypointsImage(byte[] image_waypoints) {
		this.image_waypoints = image_waypoints;
	}

	public byte[] getGuideMapIcon() {
		return guide_map_icon;
	}

	public void setGuideMapIcon(byte[] guide_map_icon) {
		this.guide_map_icon = guide_map_icon;
	}

	public Guide() {
	}

	/**
	 * Sets every field through the setters, so enable_waypoints is turned into a boolean the same
	 * way.
	 */
	public Guide(int id, String name, String desc, byte[] icon, int enable_waypoints, byte[] image_waypoints, byte[] guide_map_icon) {
		super();
		this.setId(id);
		this.setName(name);
		this.setDesc(desc);
		this.setIcon(icon);
		this.setWaypointsEnabled(enable_waypoints);
		this.setWaypointsImage(image_waypoints);
		this.setGuideMapIcon(guide_map_icon);
	}

}
