/*
 * Plain data holder for one ordering entry, pairing the ids gid and sid with a rank, an icon as
 * raw bytes and a path colour string; no field is checked or derived.
 */
package com.norrerex.muro.models;

public class GuidesOrder {

	private int id;
	private int gid, sid;
	private int rank_order;
	private byte[] order_icon;
	private String path_color;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public int getRankOrder() {
		return rank_order;
	}

	public void setRankOrder(int rank_order) {
		this.rank_order = rank_order;
	}

	public byte[] getOrderIcon() {
		return order_icon;
	}

	public void setOrderIcon(byte[] order_icon) {
		this.order_icon = order_icon;
	}

	public String getPathColor() {
		return path_color;
	}

	public void setPathColor(String path_color) {
		this.path_color = path_color;
	}

	public GuidesOrder() {
	}

	/**
	 * Assigns every field through its setter, so the result equals the empty constructor followed
	 * by each setter in turn.
	 */
	public GuidesOrder(int id, int gid, int sid, int rank_order, byte[] order_icon, String path_color) {
		super();
		this.setId(id);
		this.setGid(gid);
		this.setSid(sid);
		this.setRankOrder(rank_order);
		this.setOrderIcon(order_icon);
		this.setPathColor(path_color);
	}

}
