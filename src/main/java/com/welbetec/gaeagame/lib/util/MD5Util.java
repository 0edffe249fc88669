/*
 * Computes MD5 hex digests of strings and signs a parameter map with one. getMD5Param joins the
 * non-empty entries other than sign as key=value& pairs, appends key= and the secret, and stores
 * the md5_32 digest, lowercased, under sign. md5, md5_32 and MD5 are separate digest helpers that
 * differ in charset, letter case and what they return on failure.
 */
package com.welbetec.gaeagame.lib.util;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class MD5Util {
	public static Map<String, String> getMD5Param(Map<String, String> paramList, String sign) {
		StringBuilder temp = new StringBuilder();
		// The result map is sorted by key; a null paramList returns it empty, with no sign entry.
		Map<String, String> mDeflaut = new TreeMap<String, String>();
		if (paramList != null) {
			for (String key : paramList.keySet()) {
				try {
					if (!"sign".equals(key)) {// 过滤掉sign字段
						String value = paramList.get(key);
						if (!TextUtils.isEmpty(value)) {
							value = value.trim();
							// The signed string follows paramList's iteration order, while the
							// returned map is sorted. With a TreeMap input holding b=" 2" and
							// a="1", the string is a=1&b=2&, and key=secret is appended after it.
							temp.append(key + "=" + value + "&");
							mDeflaut.put(key, value);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String md5 = md5_32(temp + "key=" + sign);
			mDeflaut.put("sign", md5.toLowerCase());
		}
		return mDeflaut;
	}
	
	    /**
	     * 32位MD5加密
	     * @param sourceString  密码明文
	     */
	    public static String md5_32 (String sourceString) {
	        String reString = null;
	        char []hextable = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	        try {
	        	MessageDigest md5e = MessageDigest.getInstance("MD5");
	            md5e.update(sourceString.getBytes());
	            byte []tmp = md5e.digest();
	            char []str = new char[32];
	            int k = 0;
	            for (int i = 0; i < 16; i++) {
	                byte byte0 = tmp[i];
	                // Each byte gives two hex digits, high nibble first, so byte 0xA3 becomes
	                // 'a','3'. The & 0xf keeps only bits 4-7 even though the byte is sign-extended
	                // when promoted to int.
	                str[k++] = hextable[byte0 >>> 4 & 0xf];
	                str[k++] = hextable[byte0 & 0xf];
	            }
	            reString = new String(str);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return reString.toUpperCase();
	    }

	/***
	 * 对输入字符串进行md5加密
	 *
	 * @param digestStr
	 *            明文字符
	 */
	public static String md5(String digestStr) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(digestStr.getBytes());
			byte[] messageDigest = digest.digest();

			// Signum 1 makes the digest read as non-negative. %032x restores the leading zeros
			// BigInteger drops, so a digest starting 0x0f still begins "0f". The input uses the
			// platform default charset, and a missing MD5 provider yields "".
			BigInteger number = new BigInteger(1, messageDigest);
			String md5 = String.format("%032x", number);

			return md5.toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	public static String MD5(String plainText) {
		// 定义一个字节数组
		byte[] secretBytes = null;
		// 生成一个MD5加密计算摘要
		StringBuffer buf = new StringBuffer(32);
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("MD5");
			secretBytes = md.digest(plainText.getBytes("utf-8"));
			for (int i = 0; i < secretBytes.length; i++) {
				// OR-ing 0x100 forces three hex digits, so substring(1, 3) always keeps exactly
				// two: byte 0x0a becomes 10A, then 0A. The text is hashed as UTF-8, and any
				// exception returns null.
				buf.append(Integer.toHexString((secretBytes[i] & 0xff) | 0x100).toUpperCase().substring(1, 3));
			}
		} catch (Exception e) {
			return null;
		}
		return buf.toString().toLowerCase(); // 32位的加密
	}
}
