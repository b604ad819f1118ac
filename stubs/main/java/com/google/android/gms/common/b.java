/*
 * Stand-in for Play services' "services repairable" exception (obfuscated as
 * com.google.android.gms.common.b).
 */
package com.google.android.gms.common;

public class b extends Exception {
	public b(String message) {
		super(message);
	}
}
