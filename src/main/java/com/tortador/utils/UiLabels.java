/*
 * Caches menu and selection labels from string resources as static constants, resolved once when
 * the class is first loaded.
 */
package com.tortador.utils;

import com.tortador.R;

public class UiLabels {
	
	/**
	 * Each initializer calls GlobalVariable.getInstance(), so this class must not load before
	 * GlobalVariable.onCreate sets the instance; the texts also keep the locale that was active at
	 * that first load.
	 */
	public static final String getSealLabel=GlobalVariable.getInstance().getString(R.string.selection_get_seal);
	public static final String enterPoiLabel=GlobalVariable.getInstance().getString(R.string.selection_enter_poi);
	public static final String digSealLabel=GlobalVariable.getInstance().getString(R.string.selection_dig_seal);
	public static final String createPoiLabel=GlobalVariable.getInstance().getString(R.string.selection_create_poi);
	public static final String showOffersLabel=GlobalVariable.getInstance().getString(R.string.selection_show_offers);
	
	public static final String messagesLabel=GlobalVariable.getInstance().getString(R.string.menu_messages);
	public static final String requestsLabel=GlobalVariable.getInstance().getString(R.string.menu_requests);
	public static final String friendsLabel=GlobalVariable.getInstance().getString(R.string.menu_friends);
	public static final String searchLabel=GlobalVariable.getInstance().getString(R.string.menu_search);
	public static final String myProfileLabel=GlobalVariable.getInstance().getString(R.string.menu_myprofile);
	public static final String logoutLabel=GlobalVariable.getInstance().getString(R.string.menu_logout);
	

}
