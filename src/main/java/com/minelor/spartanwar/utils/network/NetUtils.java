/*
 * Static helpers for the network layer. initialize calls the native initJNI, and release posts a
 * NetJniReleaser through CommonUtils.postToGameThread. The other methods pass straight through to
 * SecurityUtils. ExtHttpConnection uses decodeBytes for zipped JSON that is not in the unencrypted
 * mode, and aesDefaultDecrypt for unzipped JSON in that case.
 */
package com.minelor.spartanwar.utils.network;

import com.minelor.spartanwar.utils.common.CommonUtils;

public class NetUtils
{
	static native void releaseJNI();
	
	public native static String fuck();
	
	public static void initialize()
	{
		initJNI();
	}
	
	public static byte[] decodeBytes(byte[] srcByte) {
		return SecurityUtils.decryptBase64Bytes(srcByte);
	}
	
	public static String aesDefaultDecrypt(byte[] srcByte) {
		return SecurityUtils.decryptAesBase64(srcByte);
	}
	
	public static String aesDefaultEncrypt(String srcContent, String encodeKey) {
	    return SecurityUtils.encryptAesBase64(srcContent, encodeKey);
    }
	
	public static void release()
	{

		CommonUtils.postToGameThread(new NetJniReleaser());
	}

    public static String encodeBase64(String input) {
        return SecurityUtils.base64Encode(input);
    }

	public static String md5Encode(String input) {
	    return SecurityUtils.md5Hex(input);
    }

	public static String urlDecode(String value) {
	    return SecurityUtils.urlDecode(value);
    }

	public static String urlEncode(String value) {
	    return SecurityUtils.urlEncode(value);
    }
	
	private static native void initJNI();
}
