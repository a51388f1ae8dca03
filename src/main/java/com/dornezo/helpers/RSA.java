package com.dornezo.helpers;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the request token with the server's RSA public key (2048 bits, PKCS#1 v1.5 padding).
 * Only the server, which holds the private key, can read it back.
 */
public class RSA {

	private static final String TAG = RSA.class.getSimpleName();

	private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxABtL3TQdSKvRELEqq00R3YPqjdcoXcsOx/puBelTTQREUNKHncK"
			+ "fxsaheZQwu9O7QnDQT3Ui/ByBCEubb7s6Ce9UjkdtbdHSUt56p1XLu5PkcuAxr8j7WCyDFQEXi8oXMCpre6BM8PHCPcEjMWR"
			+ "1S+kVqKH+6kYGUgHnRwjpW8yaPQ8Iu8L9iG+9PRVZ6+sX2Kwzy2SEhXeIrl2MEB28FQMkXdO9wqyyXKpUE4vSyawFX5dHoqe"
			+ "QtnYv6SCL3PbItMPWKvLrQnYRiS7E+DdxAG7ym8aLrgKxAk62JhSbiwp4AwkXVlyQJtbjigp2aXg3IY10i79dYxXCKV9AcnqbQIDAQAB";

	/**
	 * Returns the cipher text in Base64 on one line, or "" if encryption fails.
	 */
	public static String encrypt(String plainText) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "encrypt", e);
			return "";
		}
	}
}
