/*
 * Stand-in for Play services' "services not available" exception (obfuscated as
 * com.google.android.gms.common.a).
 */
package com.google.android.gms.common;

public class a extends Exception {
	public a(String message) {
		super(message);
	}
}
