/*
 * Checks how ContactInfo reads a JSON contact. Gender is "female" only for the exact "FEMALE"; any
 * other value, or none, gives "male". Platform flags come only from a SupportedPlatforms array,
 * matched by exact case. Missing strings become "", and the full name joins first and last name
 * with a space.
 */
package com.minelor.spartanwar.thirdparty.tango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest {
	private static ContactInfo parse(String json) throws Exception {
		// Builds from JSON text through org.json so that each test can state its input inline.
		return new ContactInfo(new JSONObject(json));
	}

	@Test
	public void genderIsFemaleOnlyForExactFemale() throws Exception {
		assertEquals("female", parse("{\"Gender\":\"FEMALE\"}").getGender());
		// Lowercase "female" is not accepted.
		assertEquals("male", parse("{\"Gender\":\"female\"}").getGender());
		assertEquals("male", parse("{\"Gender\":\"MALE\"}").getGender());
		assertEquals("male", parse("{}").getGender());
	}

	@Test
	public void platformsFollowTheSupportedArray() throws Exception {
		ContactInfo both = parse("{\"SupportedPlatforms\":[\"IOS\",\"ANDROID\"]}");
		assertTrue(both.isSupportAndroid());
		assertTrue(both.isSupportIOS());
		// Lowercase "android" and the unknown "WEB" are ignored; the uppercase "ANDROID" alone
		// sets the flag.
		ContactInfo android = parse("{\"SupportedPlatforms\":[\"ANDROID\",\"android\",\"WEB\"]}");
		assertTrue(android.isSupportAndroid());
		assertFalse(android.isSupportIOS());
		// A plain string instead of an array gives neither flag.
		ContactInfo none = parse("{\"SupportedPlatforms\":\"ANDROID\"}");
		assertFalse(none.isSupportAndroid());
		assertFalse(none.isSupportIOS());
	}

	@Test
	public void namesAndMissingFields() throws Exception {
		ContactInfo c = parse("{\"FirstName\":\"Ann\",\"LastName\":\"Lee\",\"AccountId\":\"a1\",\"ProfilePhotoUrl\":\"http://p/a.png\"}");
		assertEquals("Ann Lee", c.getFullName());
		assertEquals("a1", c.getAccountID());
		assertEquals("http://p/a.png", c.getProfilePhotoUrl());
		ContactInfo first = parse("{\"FirstName\":\"Ann\"}");
		// The space is kept even when the last name is empty, so the full name ends in a space.
		assertEquals("Ann ", first.getFullName());
		assertEquals("", first.getLastName());
		assertEquals("", first.getAccountID());
	}
}
