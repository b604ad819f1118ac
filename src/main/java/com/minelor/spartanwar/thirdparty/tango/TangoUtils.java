/*
 * Connects native game code to the SDK session. Each public request method wraps a callback id in
 * a task and runs it on the UI thread. That task's SDK callback later calls one of the post
 * methods, which queue a result task through postToGameThread. The result task then calls the
 * matching native lua method with the same id, and an error text of null marks success.
 * initSession sets up the session and then the native side, and shutdown undoes both.
 */
package com.minelor.spartanwar.thirdparty.tango;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cydefen.sdk.SessionFactory;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.system.AppLog;

import java.util.List;

public class TangoUtils
{

    public static void initSession()
    {
        String game_instance = "YOUR_TANGO_GAME_INSTANCE";
        String pam = "YOUR_TANGO_PAM";
        // The session is initialised before initJNI, and a false result from init is treated as
        // fatal.
        if(!SessionFactory.getSession().init(GameActivity.instance, game_instance, pam))
        {
            AppLog.logError("TangoUtils", "Session.init() failed");
            CommonUtils.killApp();
        }
        initJNI();
    }

    public static boolean hasLoggedIn()
    {
        return SessionFactory.getSession().isAuthenticated();
    }

    private static boolean isPackageInstalled(String packageName)
    {
        PackageManager pm = GameActivity.instance.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        boolean found = false;
        // A linear, case-insensitive scan of every installed package; it stops with true at the
        // first name match.
        for(int i = 0; i < packages.size(); i++)
        {
            PackageInfo packageInfo = packages.get(i);
            if(packageInfo.packageName.equalsIgnoreCase(packageName))
            {
                found = true;
                break;
            }
        }
        return found;
    }

    public static boolean isTangoAppInstalled()
    {
        return isPackageInstalled("com.prisatro.production");
    }

    private static native void initJNI();

    static native void releaseJNI();

    static native void callLuaHandleUrl(String url);

    static void postMyProfileCallback(int callbackId, String errorText, ContactInfo profile)
    {
        CommonUtils.postToGameThread(new MyProfileResultTask(callbackId, errorText, profile));
    }

    static void postContactsCallback(int callbackId, String errorText, ContactInfo contacts[])
    {
        CommonUtils.postToGameThread(new ContactsResultTask(callbackId, errorText, contacts));
    }

    static void postLoginCallback(int callbackId, String errorText)
    {
        CommonUtils.postToGameThread(new LoginResultTask(callbackId, errorText));
    }

    static void postSendActionMessageCallback(int callbackId, String errorText)
    {
        CommonUtils.postToGameThread(new SendActionMessageResultTask(callbackId, errorText));
    }

    static void postSendMessageCallback(int callbackId, String errorText)
    {
        CommonUtils.postToGameThread(new SendMessageResultTask(callbackId, errorText));
    }

    public static void handleUrl(String url)
    {
        CommonUtils.postToGameThread(new HandleUrlTask(url));
    }

    public static void shutdown()
    {
        SessionFactory.getSession().uninit();
        // The session is uninitialised first, and the native release is queued to the GL thread
        // rather than run here.
        GameActivity.instance.glView.runOnGLThread(new ReleaseJniTask());
    }

    public static String[] getSDKInfo()
    {
        // Index 0 holds the SDK version and index 1 its environment name.
        String info[] = new String[2];
        info[0] = SessionFactory.getSession().getVersion();
        info[1] = SessionFactory.getSession().getEnvironmentName();
        return info;
    }

    public static void getMyProfile(int callbackId)
    {
        // Each request is handed to runOnUiThread and returns at once. The answer arrives later
        // through the matching lua callback with the same callbackId.
        CommonUtils.runOnUiThread(new GetMyProfileTask(callbackId));
    }

    public static void getContactsProfile(int callbackId)
    {
        CommonUtils.runOnUiThread(new GetContactsTask(callbackId));
    }

    public static void login(int callbackId)
    {
        CommonUtils.runOnUiThread(new LoginTask(callbackId));
    }

    public static void sendActionMessage(int callbackId, List recipients, String message, String caption, String linkUrl, String linkText)
    {
        // Reorders the arguments for the SendActionMessageTask constructor, which takes callbackId
        // last.
        CommonUtils.runOnUiThread(new SendActionMessageTask(linkUrl, linkText, recipients, message, caption, callbackId));
    }

    public static void sendMessage(int callbackId, List recipients, String message)
    {
        CommonUtils.runOnUiThread(new SendMessageTask(recipients, message, callbackId));
    }

    /**
     * Native receivers for results: the int is the callback id, and the String is the error text,
     * null on success.
     */
    static native void luaLoginCallback(int i, String s);

    static native void luaGetMyProfileCallback(int i, String s, ContactInfo contactinfo);

    static native void luaGetContactsCallback(int i, String s, ContactInfo acontactinfo[]);

    static native void luaSendActionMessageCallback(int i, String s);

    static native void luaSendMessageCallback(int i, String s);
}
