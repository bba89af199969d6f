/*
 * Holds one user's profile as a mutable bean. It stores identity and display name, gender, level,
 * about text, distance, base location description, friend and online flags, age, and foto likes
 * kept both as a list and as a map keyed by string. Each field is read and written through a plain
 * getter and setter. The constructors either leave every field at its default or fill only uid and
 * dname.
 */
package com.tortador.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User {

	private String uid;
	private String dname;
	private boolean isFemale;
	private String lvl;
	private String aboutMe;
	private long dist;
	private String baseLocDesc;// base location description

	private boolean isFriend;
	private String usertype;
	private boolean online;
	
	/**
	 * Reads 0 until setAge is called.
	 */
	private int age = 0;
	
	// for user likes from fotos
	List<Like> userFotoLikes = new ArrayList<Like>();
	/**
	 * Nothing here keeps this map in step with userFotoLikes, and each setter replaces only its
	 * own collection, so a caller that adds a like has to update both.
	 */
	Map<String, Like> userFotoLikesMap = new HashMap<String, Like>();

	public User() {
	}

	public User(String uid, String dname) {
		this.uid = uid;
		this.dname = dname;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public int getAge() {
		return age;
	}

	public String getBaseLocDesc() {
		return baseLocDesc;
	}

	public long getDist() {
		return dist;
	}

	public String getDname() {
		return dname;
	}

	public String getLvl() {
		return lvl;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes show up in this user.
	 */
	public List<Like> getUserFotoLikes() {
		return userFotoLikes;
	}

	public Map<String, Like> getUserFotoLikesMap() {
		return userFotoLikesMap;
	}

	public boolean isFemale() {
		return isFemale;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public boolean isOnline() {
		return online;
	}

	
	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setBaseLocDesc(String baseLocDesc) {
		this.baseLocDesc = baseLocDesc;
	}

	public void setDist(long dist) {
		this.dist = dist;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public void setIsFemale(boolean isFemale) {
		this.isFemale = isFemale;
	}

	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public void setLvl(String lvl) {
		this.lvl = lvl;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserFotoLikes(List<Like> userFotoLikes) {
		this.userFotoLikes = userFotoLikes;
	}
	
	public void setUserFotoLikesMap(Map<String, Like> userFotoLikesMap) {
		this.userFotoLikesMap = userFotoLikesMap;
	}
	
	@Override
	public String toString() {
		// Prints only uid, dname, isFemale and aboutMe, under the label UserLight.
		return "UserLight [uid=" + uid + ", dname=" + dname + ", isFemale=" + isFemale
				+ ", aboutMe=" + aboutMe + "]";
	}

}
