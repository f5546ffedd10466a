/*
 * Holds one download record: its id, the store it belongs to, the file path and whether it
 * finished.
 */
package com.norrerex.muro.models;

public class Download {

	private int id;
	private int sid;
	private String path;
	private boolean completed;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStore() {
		return sid;
	}

	public void setStore(int sid) {
		this.sid = sid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isCompleted() {
		return completed;
	}

	public Download() {
	}

	public Download(int id, int sid, String path, int completed) {
		super();
		this.setId(id);
		this.setStore(sid);
		this.setPath(path);
		// completed has no setter; only this constructor sets it, with any value above 0 meaning
		// finished.
		this.completed = completed > 0;
	}

}
