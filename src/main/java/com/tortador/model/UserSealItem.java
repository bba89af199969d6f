/*
 * A plain holder for one seal entry: a count, display name, event id, poi id and type string, each
 * with its own getter and setter.
 */
package com.tortador.model;

public class UserSealItem {

	private int cnt;
	private String dname;
	/**
	 * Boxed, so it may be null, unlike poi, which defaults to 0.
	 */
	private Long event;
	private long poi;
	private String type;

	public int getCnt() {
		return cnt;
	}

	public String getDname() {
		return dname;
	}

	public Long getEvent() {
		return event;
	}

	public long getPoi() {
		return poi;
	}

	public String getType() {
		return type;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}
	
	public void setEvent(Long event) {
		this.event = event;
	}

	public void setPoi(long poi) {
		this.poi = poi;
	}

	public void setType(String type) {
		this.type = type;
	}
}
