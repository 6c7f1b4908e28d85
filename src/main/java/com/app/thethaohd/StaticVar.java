/*
 * Server settings and request signing shared by the app. A session is the current Unix time in
 * seconds. Signed requests carry two MD5 hex digests, each built from an id, that session and
 * requestkey.
 */
package com.app.thethaohd;

import java.math.BigInteger;
import java.security.MessageDigest;

public class StaticVar {
	public static String host = "http://localhost:8080";
	public static String appid = "thethaohd";
	public static String profileid = "1";
	public static String requestkey = "thethao@hd";
	public static String userId = "";
	/**
	 * Built once from host when the class loads, so a later change to host does not change this
	 * value.
	 */
	public static String URL_REPORT = host + "/mobiletv/ws/cpireport";

	public static long getSession() {
		return System.currentTimeMillis() / 1000;
	}

	public static String md5(String s) {
		try {
			// %032x pads to 32 hex digits, because BigInteger drops leading zeros; any exception
			// returns an empty string.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getProfileHash(long s) {
		// Joined with no separator: profileid "1" and s 42 give "142" followed by requestkey.
		return md5(profileid + s + requestkey);
	}

	public static String getMd5(long s) {
		return md5(appid + s + requestkey);
	}
}
