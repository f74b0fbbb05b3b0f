/*
 * Builds the two GET addresses for the app list and the popup app by appending pkgId and location
 * to API_URL as they are given, for example pkgId=com.garvalix.funtube&loc=en_US.
 */
package com.garvalix.funtube;

/**
 * Addresses of the API server that lists the apps. saveRequestInfo lives on the same server.
 */
public class Constant {

	private static final String API_URL = "http://service.example:8080/api/";

	public static String getRecommendListUrl(String pkgId, String location) {
		return API_URL + "getRecommendAppList?pkgId=" + pkgId + "&loc=" + location;
	}

	public static String getpopupAppUrl(String pkgId, String location) {
		return API_URL + "getPopupApp?pkgId=" + pkgId + "&loc=" + location;
	}
}
