/*
 * Static helpers with no shared state: resource ids looked up by name, manifest meta-data, device
 * id and model text, random strings, a mobile-number check and a network check.
 */
package com.zaltaro.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * Resource look-ups by name, manifest meta-data and device helpers.
 */
public class Utils {

	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	// 13x, 15x except 154, 17x or 18x, followed by eight more digits
	private static final Pattern MOBILE_NO = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");

	/**
	 * Resolves a resource of the given package on AppConfig.appContext, which AppSdk.AppInitInterface sets.
	 */
	public static int getResourceIdByName(String packageName, String type, String name) {
		// Returns 0 when no resource of that name and type exists, instead of throwing here.
		return AppConfig.appContext.getResources().getIdentifier(name, type, packageName);
	}

	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getStringRes(String name) {
		// Looks in the app context's own package. A missing name gives id 0, and getString then
		// throws Resources.NotFoundException.
		return AppConfig.appContext.getString(getResourceIdByName(AppConfig.appContext.getPackageName(), "string", name));
	}

	/**
	 * A meta-data value of the application, "" when the key is missing.
	 */
	public static String getMetaDataString(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(key) != null) {
				// String.valueOf turns a numeric meta-data value into text, so an integer 1001
				// comes back as 1001.
				return String.valueOf(metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getDeviceAttributes(Context context) {
		// Gives MODEL,BRAND,Android RELEASE, with a space only after Android.
		return Build.MODEL + "," + Build.BRAND + ",Android " + Build.VERSION.RELEASE;
	}

	public static String getRandomStr(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Picks from 62 letters and digits; a length of 0 or less returns an empty string.
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	public static boolean isMobileNoValid(String mobileNo) {
		// Null is rejected before matching, and the pattern needs exactly 11 digits in total.
		return mobileNo != null && MOBILE_NO.matcher(mobileNo).matches();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
