/*
 * Holds the app's shared selections in static fields with plain static accessors, so every caller
 * reads the same values: current and selected User, Foto, PoiOffer, PoiOrSeal, main foto id and
 * logo id. Building an instance records it as the singleton. ensureDefaults, which
 * GlobalVariable.onCreate calls once at startup, replaces any null object selection with an empty
 * one.
 */
package com.tortador.utils;

import com.tortador.model.Foto;
import com.tortador.model.PoiOffer;
import com.tortador.model.PoiOrSeal;
import com.tortador.model.User;

public class DataManager {
	private static DataManager instance;

	private static User currentUser, selectedUser;
	private static Foto currentFoto;
	private static PoiOffer currentPoiOffer;
	private static PoiOrSeal currentPoiOrSeal;
	/**
	 * Both ids start as empty strings rather than null, so their getters return "" until a setter
	 * changes them.
	 */
	private static String mainFotoId = "";
	private static String logoId = "";

	public DataManager(){
		setInstance(this);
	}

	public static String getLogoId() {
		return logoId;
	}

	public static void setCurrentFoto(Foto currentFoto) {
		DataManager.currentFoto = currentFoto;
	}
	public static void setCurrentPoiOffer(PoiOffer currentPoiOffer) {
		DataManager.currentPoiOffer = currentPoiOffer;
	}
	public static void setCurrentPoiOrSeal(PoiOrSeal currentPoiOrSeal) {
		DataManager.currentPoiOrSeal = currentPoiOrSeal;
	}
	public static void setLogoId(String logoId) {
		DataManager.logoId = logoId;
	}
	public static void setCurrentUser(User currentUser) {
		DataManager.currentUser = currentUser;
	}

	public static void setInstance(DataManager instance) {
		DataManager.instance = instance;
	}

	public static String getMainFotoId() {
		return mainFotoId;
	}

	public static void setMainFotoId(String mainFotoId) {
		DataManager.mainFotoId = mainFotoId;
	}

	public static void setSelectedUser(User selectedUser) {
		DataManager.selectedUser = selectedUser;
	}

	public static PoiOffer getCurrentPoiOffer() {
		return currentPoiOffer;
	}

	public static PoiOrSeal getCurrentPoiOrSeal() {
		return currentPoiOrSeal;
	}

	public static Foto getCurrentFoto() {
		return currentFoto;
	}

	public static User getCurrentUser() {
		return currentUser;
	}

	public static User getSelectedUser() {
		return selectedUser;
	}

	/**
	 * Only fills fields that are still null, so values set before the call survive; the two id
	 * strings are left alone because they already start empty.
	 */
	public  void ensureDefaults() {
		if (getCurrentUser() == null) {
			setCurrentUser(new User());
		}
		if (getSelectedUser() == null) {
			setSelectedUser(new User());
		}
		if (getCurrentFoto() == null) {
			setCurrentFoto(new Foto());
		}
		if (currentPoiOrSeal == null) {
			setCurrentPoiOrSeal(new PoiOrSeal());
		}
		if (currentPoiOffer == null) {
			setCurrentPoiOffer(new PoiOffer());
		}
	}

}
