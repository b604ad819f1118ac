/*
 * Stand-in for Google Play services' advertising-id client (obfuscated as
 * com.google.android.gms.a.a.a; its jar is not served). No ad service is rebuilt: the id is made
 * once for the device, kept in preferences, and limit tracking is off.
 */
package com.google.android.gms.a.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class a {
	public static synchronized b a(Context context) throws IOException, com.google.android.gms.common.a, com.google.android.gms.common.b {
		SharedPreferences prefs = context.getSharedPreferences("standin_ad_id", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).commit();
		}
		return new b(id, false);
	}
}
