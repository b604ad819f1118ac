/*
 * Singleton that forwards URI strings to other apps as ACTION_RUN activity intents with type
 * application/data. init must run first, since it stores the context and creates the Handler that
 * send uses. send only queues the string. After a 300 ms delay the handler calls sendOperation,
 * which builds and starts the intent. For the tangoapidev scheme, if no process named after the
 * package is found, it first launches that package's Startup activity.
 */
package com.prisatro.ipc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.prisatro.util.Log;

import java.util.List;

public class CommunicatorStartActivity {
    public native void acceptURI(String uri);

    
    private static final String TANGO_PACKAGE="com.prisatro.rockdev";
    private static final int MSG_SEND = 1;

    private static CommunicatorStartActivity m_singleton = null;
    Activity m_observer = null;
    Context m_context = null;

    private static final String TAG="Tango.CommunicatorStartActivity";

    /**
     * Being synchronized makes concurrent first calls create and share a single instance.
     */
    public static synchronized CommunicatorStartActivity getInstance() {
        if (m_singleton == null)
            m_singleton = new CommunicatorStartActivity();

        return m_singleton;
    }

    private CommunicatorStartActivity() { 
        Log.v(TAG, "constructor");

    }

    public void init(android.content.Context  context)
    {
        Log.v(TAG, "init: context="+context);

        m_context = context;
       
        // A Handler built without a Looper binds to the looper of the thread calling init, so init
        // must run on a looper thread such as the main thread, and queued messages are handled
        // there.
        m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.v(TAG, "handleMessage what="+msg.what);
                if (msg.what == MSG_SEND)
                    sendOperation((String) msg.obj);
            }
        };
    }


    /**
     * Set only in init, and replaced on each call; messages already queued stay with the earlier
     * handler.
     */
    private Handler m_handler;


    public void
    registerObserver(Activity observer)
    {        
        m_observer = observer;
    }

    public void
    unregisterObserver(Activity observer)
    {
        m_observer = null;
    }


    public boolean send(String uri_string) {
        Log.v(TAG, "send: "+uri_string);

        // m_context and m_handler are both set by init, so this check also keeps the null handler
        // below from being used.
        if (m_context == null) {
            Log.e(TAG, "send: no context, maybe not initialized?");
            return false;
        }

        Message msg = Message.obtain(m_handler, MSG_SEND, uri_string);
        // true only means the message was queued; it is false if the handler's looper is exiting.
        return m_handler.sendMessageDelayed(msg, 300);
    }

    /*
     *  Executed by m_handler
     */
    final void
    sendOperation(String uri_string)
    {
        Log.v(TAG, "sendOperation: "+uri_string);
    
        Uri uri = Uri.parse(uri_string);            

        Intent req = new Intent(Intent.ACTION_RUN);
        req.setDataAndType(uri, "application/data");
        // Needed because m_context may be a non-Activity context, from which starting an activity
        // without this flag throws.
        req.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The Startup launch goes out just before req. If that launch fails, the error is logged
        // and req is still sent.
        if (uri.getScheme().equals("tangoapidev") && !isAppRunning(TANGO_PACKAGE)) {

            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(new ComponentName(TANGO_PACKAGE, TANGO_PACKAGE+".Startup"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            try {
                m_context.startActivity(intent);
            }
            catch (Exception e)
                {
                    Log.e(TAG, "startAuthTokenActivity: "+e);
                }
        }

        try {
            // Errors such as no activity matching the intent are logged and not passed to the
            // caller.
            m_context.startActivity(req);
        }
        catch (Exception e)
            {
                Log.e(TAG, "startAuthTokenActivity: "+e);
            }

    }

    /*
     * Returns true if the process corresponding to arg packageName appears to be running.
     * This is a somewhat hackish method that looks through the list of running processes
     * to find the process with the same name. This is bound to run into false positives
     * You have been warned.
     */
    private boolean isAppRunning(String packageName) {
        if (m_context == null) {
            Log.e(TAG, "isAppRunning: no context");
            return false;
        }

        ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            Log.e(TAG, "isAppRunning: can't get Activity Manager, maybe wrong context?");
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            
        // Needs an exact name match, so a process named like "com.prisatro.rockdev:remote" does
        // not count as running.
        for (int idx = 0; idx < procInfos.size(); idx++) {
            if (procInfos.get(idx).processName.equals(packageName)) {
                Log.v(TAG, "isAppRunning: found a process for "+packageName);
                return true;
            }
        }
                
        return false;
    }
}
