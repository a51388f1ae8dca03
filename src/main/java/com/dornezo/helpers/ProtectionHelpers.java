package com.dornezo.helpers;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The signature of the installed package that the request token carries, so the server can tell
 * a modified build.
 */
public class ProtectionHelpers {

	/**
	 * The MD5 checksum of the installed APK file, in 32 hex digits.
	 */
	public static String buildStringMD5ChkSum(Context context) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		InputStream apk = new FileInputStream(context.getPackageCodePath());
		byte[] buffer = new byte[8192];
		int read;
		while ((read = apk.read(buffer)) != -1)
			md5.update(buffer, 0, read);
		apk.close();
		return String.format("%032x", new BigInteger(1, md5.digest()));
	}
}
