/*
 * Maps the game's own language codes. toLocaleCode turns short codes into locale codes, and
 * localizeLanguage swaps "zh" for a string resource.
 */
package com.minelor.spartanwar.utils.common;

import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.GameActivity;

public class LanguageUtils {
	
	public static String localizeLanguage(String inLanguage) {
		// Case-insensitive, so "ZH" also gives the string resource named language; any other code
		// is returned as it is.
		if (inLanguage.compareToIgnoreCase("zh") == 0) {
			return GameActivity.instance.getString(R.string.language);
		}
		
		return inLanguage;
	}
	
	public static String toLocaleCode(String localeCode) {
		String rt;
		// Matches are exact and case-sensitive: "cn" gives "zh_Hans" and "ger" gives "de", while
		// "CN" or an unknown code falls back to "en". A null code throws NullPointerException.
		if (localeCode.equals("cn")) {
			rt = "zh_Hans";
		} else if (localeCode.equals("zh")) {
			rt = "zh_Hant";
		} else if (localeCode.equals("jp")) {
			rt = "ja";
		} else if (localeCode.equals("ger")) {
			rt = "de";
		} else if (localeCode.equals("fr")) {
			rt = "fr";
		} else if (localeCode.equals("kr")) {
			rt = "ko";
		} else if (localeCode.equals("it")) {
			rt = "it";
		} else if (localeCode.equals("po")) {
			rt = "pt";
		} else if (localeCode.equals("sp")) {
			rt = "es";
		} else if (localeCode.equals("ru")) {
			rt = "ru";
		} else {
			rt = "en";
		}
		return rt;
	}
	
}
