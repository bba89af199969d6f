/*
 * Carries a reduced view of a user: uid and display name, plus optional distance, timeout, online
 * and album flags, last message, foto id and an image with its size. Only uid and dname carry
 * Gson's @Expose and @SerializedName. A Gson instance set to honour @Expose therefore writes and
 * reads just those two keys, and the other fields are filled through setters.
 */
package com.tortador.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLight {

	/**
	 * A boxed Long, so it stays null until set; getDist can return null, and unboxing that result
	 * would throw.
	 */
	private Long dist;
	private boolean isAlbum;

	@Expose
	@SerializedName("dname")
	private String dname;
	private boolean online = false;
	private Long timeout;
	@Expose
	@SerializedName("uid")
	private String uid;

	/**
	 * Image size and URL are held as given, with no check that they belong to the same image.
	 */
	private int imageHeight;
	private String imageUrl;
	private int imageWidth;
	
	private String lastMsg;
	private Long fotoId;
	

	public UserLight() {

	}

	public UserLight(String uid, String dname) {
		this.uid = uid;
		this.dname = dname;
	}

	public Long getDist() {
		return dist;
	}

	public String getDname() {
		return dname;
	}

	public Long getFotoId() {
		return fotoId;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public Long getTimeout() {
		return timeout;
	}

	public String getUid() {
		return uid;
	}

	public int getimageHeight() {
		return imageHeight;
	}

	public String getimageUrl() {
		return imageUrl;
	}

	public int getimageWidth() {
		return imageWidth;
	}

	public boolean isAlbum() {
		return isAlbum;
	}

	public boolean isOnline() {
		return online;
	}

	public void setDist(Long dist) {
		this.dist = dist;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public void setFotoId(Long fotoId) {
		this.fotoId = fotoId;
	}

	public void setIsAlbum(boolean isAlbum) {
		this.isAlbum = isAlbum;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setTimeout(Long timeout) {
		this.timeout = timeout;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setimageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setimageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setimageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	
	

	@Override
	public String toString() {
		// Prints only uid, dname and imageUrl.
		return "UserLight [uid=" + uid + ", dname=" + dname + ", imageUrl=" + imageUrl + "]";
	}

}
