/*
 * Turns the SDK's friends-profile response into a contacts callback for the callback id held by
 * the GetContactsTask that created it. On success, each object in the Friends array becomes a
 * ContactInfo. Every other branch posts an error text with a null array instead, and each branch
 * ends in a single postContactsCallback.
 */
package com.minelor.spartanwar.thirdparty.tango;

import com.cydefen.sdk.Callback;
import com.cydefen.sdk.ErrorCode;
import com.cydefen.sdk.Response;
import com.minelor.spartanwar.utils.system.AppLog;

import org.json.JSONArray;
import org.json.JSONException;

class FriendsProfileCallback
    implements Callback
{

    FriendsProfileCallback(GetContactsTask task)
    {
        this.task = task;
    }

    public void process(Response response)
    {
        
        if(response.getErrorCode().intValue() == ErrorCode.TANGO_SDK_SUCCESS.getValue())
        {
            try
            {
                JSONArray array = response.getResult().getJSONArray("Friends");
                if(array == null)
                {
                    String errorText = "Get friends profile error: no array 'Friends' in response";
                    AppLog.logError("TangoUtils", errorText);
                    TangoUtils.postContactsCallback(task.callbackId, errorText, null);
                } else
                {
                    // A JSONException from any element abandons the whole array. The partly filled
                    // profiles are dropped and only the generic parse error is posted.
                    ContactInfo profiles[] = new ContactInfo[array.length()];
                    for(int i = 0; i < array.length(); i++)
                        profiles[i] = new ContactInfo(array.getJSONObject(i));
                    TangoUtils.postContactsCallback(task.callbackId, null, profiles);
                }
            }
            catch(JSONException e)
            {
                TangoUtils.postContactsCallback(task.callbackId, "Parse friends profile data failed", null);
                AppLog.logException("TangoUtils", e);
            }
        } else
        {
            // The SDK's own error text is passed on unchanged.
            TangoUtils.postContactsCallback(task.callbackId, response.getErrorText(), null);
        }
    }

    final GetContactsTask task;
}
