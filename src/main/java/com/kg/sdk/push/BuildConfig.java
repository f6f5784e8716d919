package com.kg.sdk.push;

public final class BuildConfig {

	public static final String SDK_VERSION = "3.1.0";
	public static final String SDK_NAME = "sdk-push";
	public static final String LIBRARY_PACKAGE_NAME = "com.kg.sdk.push";
	public static final String BUILD_TYPE = "release";
	public static final String BUILD_TIME = "2024.04.11-17.13.18";
	public static final boolean DEBUG = false;
	public static final String GCID = "38d2addbca24b0be2707b52b31ab11683e527752";
	public static final String KG_VERSION = "24.5.0";
	
}
