/*
 * Registers the device for GCM push messages and reports the registration id to a push server over
 * HTTP. register checks the local GCMRegistrar state. When an id exists but the server flag is not
 * set, it starts a RegisterTask, which runs registerWithServer on a background thread with growing
 * waits between attempts. Every request goes through sendRequest, which form-encodes parameters
 * via encodeParams and formEncode and adds a udid header. The static registerTask and appContext
 * fields are shared with RegisterTask and shutdown; shutdown cancels a pending task and tears down
 * GCMRegistrar.
 */
package com.minelor.spartanwar.google.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.spartanwar.utils.system.AppLog;
import com.minelor.spartanwar.utils.system.DeviceInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class GcmUtils
{

    public GcmUtils()
    {
    }

    // POSTs the form-encoded params, or sends a DELETE when params is null
    private static int sendRequest(String url, Map params)
        throws IOException
    {
        URL endpoint;
        try
        {
            endpoint = new URL(url);
        }
        catch(MalformedURLException e)
        {
            // A URL that cannot be parsed becomes an unchecked IllegalArgumentException. The
            // IOException handlers in the callers do not catch it.
            throw new IllegalArgumentException((new StringBuilder()).append("invalid url: ").append(url).toString());
        }
        HttpURLConnection connection = null;
        int responseCode;
        try
        {
            connection = (HttpURLConnection)endpoint.openConnection();
            // Every request, POST or DELETE, carries the device udid header and the same form
            // content type.
            connection.addRequestProperty("udid", DeviceInfo.getUdid());
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            if(params != null)
            {
                byte body[] = encodeParams(params);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                // Fixed-length streaming has to be set before getOutputStream is called. It sends
                // the body with a Content-Length of exactly body.length.
                connection.setFixedLengthStreamingMode(body.length);
                connection.setRequestMethod("POST");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            } else
            {
                connection.setRequestMethod("DELETE");
            }
            // Reading the response code completes the request. Error statuses come back as
            // numbers, not exceptions, so callers compare the result against HTTP_OK themselves.
            responseCode = connection.getResponseCode();
            AppLog.logVerbose("GCMUtils", String.format("connect to url: %s, return statusCode: %d", new Object[] {
                url, Integer.valueOf(responseCode)
            }));
        }
        finally
        {
            // Runs on success and on exceptions alike, so the connection is released before any
            // IOException reaches the caller.
            if(connection != null)
                connection.disconnect();
        }
        return responseCode;
    }

    public static void shutdown()
    {
        // Each step has its own try, so a failure while cancelling the task still lets
        // GCMRegistrar.onDestroy run. Errors in both steps are dropped silently.
        try
        {
            if(registerTask != null)
            {
                // cancel(true) may interrupt the background thread. A sleep in registerWithServer
                // then ends the retry loop early, with false as the result.
                registerTask.cancel(true);
                registerTask = null;
            }
        }
        catch (Exception ex) { }
        try
        {
            GCMRegistrar.onDestroy(appContext);
            appContext = null;
        }
        catch (Exception ex) { }
    }

    public static void register(Context context)
    {

        // Kept so shutdown can pass it back to GCMRegistrar.onDestroy.
        appContext = context;
        try
        {
            // checkDevice throws when the device cannot use GCM. That exception lands in the catch
            // below and stops registration.
            GCMRegistrar.checkDevice(context);
            String regId = GCMRegistrar.getRegistrationId(context);

			// An empty id means there is no GCM registration yet. GCMRegistrar.register works
			// asynchronously, so this branch makes no server call.
			if(regId.equals(""))
            {
                AppLog.logVerbose("GCMUtils", "GCM Service not registered, start to register");
                GCMRegistrar.register(context, new String[] {
                    "YOUR_GCM_SENDER_ID"
                });

            } else
            {
                AppLog.logVerbose("GCMUtils", (new StringBuilder()).append("GCM Service already registered, registerId: ").append(regId).toString());
                // Server registration starts only when GCMRegistrar.isRegisteredOnServer returns false;
                // any exception in this method is logged, not rethrown.
                if(GCMRegistrar.isRegisteredOnServer(context))
                {
                    AppLog.logVerbose("GCMUtils", "GCM Service has saved on our server");
                } else
                {
                    AppLog.logVerbose("GCMUtils", "GCM Service hasn't saved on our server, start to register on our server");
                    // Stored in the shared static field, so shutdown can cancel it and
                    // RegisterTask can clear it when it finishes.
                    registerTask = new RegisterTask(context, regId);
                    // The three null arguments reach doInBackground, but RegisterTask never reads
                    // them.
                    registerTask.execute(new Void[] {
                        null, null, null
                    });
                }
            }
        }
        catch (Exception ex) {
            AppLog.logException("GCMUtils", ex);
        }
    }

    /**
     * Returns true only after a 200 response, and only then marks GCMRegistrar as registered on
     * the server.
     */
    public static boolean registerWithServer(Context context, String regId)
    {
        AppLog.logDebug("GCMUtils", (new StringBuilder()).append("registering device (regId = ").append(regId).append(")").toString());
        boolean registered = false;
        Map params = new HashMap();
        params.put("register_id", regId);
        params.put("language", DeviceInfo.getLanguage());
        params.put("locale", DeviceInfo.getCountry2());
        params.put("project", "YOUR_PUSH_PROJECT_ID");
        // up to 10 attempts, doubling the wait after each failure
        long backoff = 2000 + random.nextInt(1000);
        for(int i = 1; i <= 10; i++)
        {
            AppLog.logVerbose("GCMUtils", (new StringBuilder()).append("Attempt #").append(i).append(" to register").toString());
            int statusCode = 0;
            try
            {
                // An IOException leaves statusCode at 0, so the code below treats it as a failed
                // attempt and retries.
                statusCode = sendRequest("http://push.gateway.example/gcm/register.json", params);
            }
            catch(IOException e)
            {
                AppLog.logError("GCMUtils", (new StringBuilder()).append("Failed to register on attempt ").append(i).toString());
                AppLog.logException("GCMUtils", e);
            }
            if(statusCode == HttpURLConnection.HTTP_OK)
            {
                AppLog.logVerbose("GCMUtils", "Register on server successfully");
                GCMRegistrar.setRegisteredOnServer(context, true);
                registered = true;
                break;
            }
            AppLog.logError("GCMUtils", String.format("Failed to register on attemp %d, statusCode: %d", new Object[] {
                Integer.valueOf(i), Integer.valueOf(statusCode)
            }));
            // There is no sleep after the tenth failure; the loop ends and false is returned.
            if(i == 10)
                break;
            try
            {
                AppLog.logVerbose("GCMUtils", (new StringBuilder()).append("Sleeping for ").append(backoff).append(" ms before retry").toString());
                Thread.sleep(backoff);
                backoff *= 2L;
                continue;
            }
            catch(InterruptedException e)
            {
                AppLog.logVerbose("GCMUtils", "Thread interrupted: abort remaining retries!");
                // Restores the interrupt flag that sleep cleared, then the break below ends the
                // retries with registered still false.
                Thread.currentThread().interrupt();
            }
            break;
        }

        return registered;
    }

    /**
     * Joins key=value pairs with '&' and no trailing separator. For example, {a=1, b="x y"} gives
     * a=1&b=x+y. The pair order follows HashMap iteration.
     */
    private static byte[] encodeParams(Map params)
    {
        StringBuilder sb = new StringBuilder();
        Iterator it = params.entrySet().iterator();

        String data;
        while(it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            sb.append(formEncode((String)entry.getKey())).append('=').append(formEncode((String)entry.getValue()));
            if(it.hasNext())
                sb.append('&');
        }
        data = sb.toString();
        AppLog.logInfo("GCMUtils", (new StringBuilder()).append("Posting: ").append(data).toString());
        // The encoded string holds only ASCII characters, and its byte length becomes the fixed
        // streaming length in sendRequest.
        return data.getBytes();
    }

    private static String formEncode(String value)
    {
        try
        {
            // String.valueOf turns a null value into the text "null" instead of throwing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            // UTF-8 is a required charset on every Java platform, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes a single attempt with no retries and returns nothing, so callers cannot see the
     * outcome.
     */
    public static void unregisterWithServer(Context context, String regId)
    {
        AppLog.logDebug("GCMUtils", (new StringBuilder()).append("unregistering device (regId = ").append(regId).append(")").toString());
        Map params = new HashMap();
        params.put("register_id", regId);
        params.put("project", "YOUR_PUSH_PROJECT_ID");
        int statusCode = 0;
        try
        {
            statusCode = sendRequest("http://push.gateway.example/gcm/unregister.json", params);
            if(statusCode == HttpURLConnection.HTTP_OK)
                AppLog.logVerbose("GCMUtils", "unregister on our server successfully");
            // Reached for any status code, so even a non-200 reply clears the local flag. Only an
            // IOException skips it.
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
        catch(IOException e)
        {
            AppLog.logException("GCMUtils", e);
        }
    }

    private static final Random random = new Random();
    /**
     * Shared with RegisterTask, which sets it back to null in onPostExecute. Null means no task is
     * pending.
     */
    static AsyncTask registerTask = null;
    private static Context appContext = null;

}
