/*
 * Holds the name of the shared preferences store, setting keys each followed by a *_value default
 * of the matching type, and the folder name used in external storage.
 */
package com.norrerex.muro.models;

public class Constants {
	/**
	 * Name of the preferences store to which the keys below belong.
	 */
	public static final String preferences = "preferences";

	public static final String preferences_lastupdate = "last_update";
	public static final String preferences_lastupdate_value = "";
	public static final String preferences_firstsetup = "first_setup";
	public static final boolean preferences_firstsetup_value = false;
	public static final String preferences_encactsetup = "encact_setup";
	public static final boolean preferences_encactsetup_value = false;
	public static final String preferences_artlabsetup = "artlab_setup";
	public static final boolean preferences_artlabsetup_value = false;
	public static final String preferences_locomotivesetup = "locomotive_setup";
	public static final boolean preferences_locomotivesetup_value = false;

	// For folder in external storage
	public static final String external_storage_folder = "/NorreRex/";
}
