/*
 * Reads one contact from a JSON object, once, in the constructor, and exposes it only through
 * getters. Missing string fields become empty strings because optString is used, so the string
 * getters do not return null.
 */
package com.minelor.spartanwar.thirdparty.tango;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactInfo
{

    ContactInfo(JSONObject contact)
    {
        isSupportAndroid = false;
        isSupportIOS = false;
        firstName = contact.optString("FirstName");
        lastName = contact.optString("LastName");
        accountID = contact.optString("AccountId");
        // Only the exact text FEMALE maps to "female". Anything else, including lower-case
        // "female" or a missing field, becomes "male".
        gender = !FEMALE.equals(contact.optString("Gender")) ? "male" : "female";
        profilePhotoUrl = contact.optString("ProfilePhotoUrl");
        setSupportedPlatforms(contact.optJSONArray("SupportedPlatforms"));
    }

    private void setSupportedPlatforms(JSONArray platforms)
    {
        // Without a SupportedPlatforms array both flags stay false, as the constructor set them.
        if(platforms == null)
            return;
        HashSet platformNames = new HashSet();
        for(int i = 0; i < platforms.length(); i++)
            platformNames.add(platforms.optString(i));

        // Matching is case-sensitive: ["ANDROID","ios"] sets isSupportAndroid to true and
        // isSupportIOS to false.
        isSupportAndroid = platformNames.contains("ANDROID");
        isSupportIOS = platformNames.contains("IOS");
    }

    public String getAccountID()
    {
        return accountID;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getFullName()
    {
        // An empty last name leaves a trailing space, for example "Ann ".
        return (new StringBuilder()).append(firstName).append(" ").append(lastName).toString();
    }

    public String getGender()
    {
        return gender;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getProfilePhotoUrl()
    {
        return profilePhotoUrl;
    }

    public boolean isSupportAndroid()
    {
        return isSupportAndroid;
    }

    public boolean isSupportIOS()
    {
        return isSupportIOS;
    }

    private static final String FEMALE = "FEMALE";
    private String firstName;
    private String lastName;
    private String accountID;
    private String gender;
    private String profilePhotoUrl;
    private boolean isSupportAndroid;
    private boolean isSupportIOS;
}
