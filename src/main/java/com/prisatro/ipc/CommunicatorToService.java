package com.prisatro.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.prisatro.util.Log;

public class CommunicatorToService {
    public static final int MSG_AUTH_TOKEN_SENT = 1;
    public static final int MSG_AUTH_TOKEN_ERROR = 2;
    /**
     * Equal to the highest MSG_ code above.
     */
    public static final int MSG_LAST = 2;

    public static final int APP_STATE_FOREGROUND = 1;
    public static final int APP_STATE_BACKGROUND = 2;

    private String m_tangoPackageName = null;
    // The element with index N holds scheme for API version N.
    private String m_tangoAPIScheme[] = new String[3];
    
    private static CommunicatorToService m_singleton = null;
    Context m_context = null;

    private TaskStateController m_taskStateController = null;

    String TAG = "CommunicatorToService";

    public static synchronized CommunicatorToService getInstance() {
        if (m_singleton == null)
            m_singleton = new CommunicatorToService();

        return m_singleton;
    }

    private CommunicatorToService() { 
        Log.v(TAG, "constructor");
    }

    /*
     * acceptURI is a native function that processes the request or reply
     * specified by arg uri.
     */
    public native void acceptURI(String uri);

    public native void appStateChanged(int state);

    public void init(android.content.Context  context)
    {
        // Prefixes log lines with the host app's package name. With a null context, the default
        // tag is kept.
        if (context != null)
            TAG = context.getApplicationContext().getPackageName() + ".CommunicatorToService";

        Log.v(TAG, "init: " + context);
        m_context = context;
    }

    private boolean canBindToService(String scheme) {
        if (m_context == null) {
            Log.e(TAG, "canBindToService: no context, returning false");
            return false;
        }

        Uri uri = new Uri.Builder().scheme(scheme).build();
        Intent intent = new Intent(Intent.ACTION_RUN);
        intent.setDataAndType(uri, "application/data");
        // Since Android 5.0 a service intent must name its package; only Tango's service is probed.
        intent.setPackage(m_tangoPackageName);

        // This connection only probes. It unbinds as soon as it connects, and
        // onServiceDisconnected does nothing.
        ServiceConnection sc = new ServiceConnection() {
               public void onServiceConnected(ComponentName className, IBinder binder) {
                   try {
                       // If we can do bindService(), it means that we have successfully
                       // passed filtering that the OS does. Therefore a mere verification
                       // of the binding process is useful. This is why we unbind it here.
                       m_context.unbindService(this);
                   }
                   catch (Exception e) {
                       Log.v(TAG, "unbindService failed: " + e);
                   }
               }
               public void onServiceDisconnected(ComponentName className) {
            
               }
            };

        // True means the OS resolved a service for the scheme and accepted the bind request. It
        // does not wait for onServiceConnected.
        boolean success = m_context.bindService(intent, sc, Context.BIND_AUTO_CREATE);
        Log.v(TAG, "canBindToService: bindService() for intent "+intent+" returned "+success);
        return success;
    }

    public boolean installTango() {
        Log.v(TAG, "installTango");

        if (m_context == null) {
            Log.e(TAG, "installTango: no context");
            return false;
        }

        Intent intent = new Intent(
                                   Intent.ACTION_VIEW, 
                                   Uri.parse("http://install.example/?src=sdk-android"));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            m_context.startActivity(intent);
        }
        catch (Exception e) {
            Log.e(TAG, "installTango: startActivity failed: " + e);
            return false;
        }

        return true;
    }

    /**
     * Returns true once the bind is accepted. The payload is sent later and asynchronously in
     * onServiceConnected, so a true result does not mean the service received it.
     */
    public boolean send(String data, String destAppId) {
        Log.v(TAG, "send: " + data + ", destAppID='" + destAppId + "'");  
        Uri uri = Uri.parse(data);
        
        if (uri==null) {
            Log.e(TAG, "Uri cannot parse message '" + data + "'");  
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_RUN);
        intent.setDataAndType(uri, "application/data");
        
        // With a null or empty destAppId, the intent names Tango's package, as a service intent
        // must since Android 5.0.
        if (!TextUtils.isEmpty(destAppId)) {
            intent.setPackage(destAppId);  
        } else {
            intent.setPackage(m_tangoPackageName);
        }
        
        // Each call uses its own connection, and that connection unbinds itself after one send.
        AuthTokenReceiverConnection connection = new AuthTokenReceiverConnection(this, data);
        
        if (m_context == null) {
            Log.e(TAG, "send: no context");
            return false;
        }
        
        if (!m_context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "bindService() failed for intent "+intent);
            return false;
        }
     
        return true;
    }

    /*
     *  Set the package name of the Tango application we will be sending a request to.
     * 
     *  @param package_name the package name of Tango
     *  @param scheme_v1 URI scheme to use with Tango IPC API version 1.
     *  @param scheme_v2 URI scheme to use with Tango IPC API version 2.
     */
    public void setPackageAndScheme(String package_name, 
                                    String scheme_v1,
                                    String scheme_v2) {
        Log.v(TAG, "setPackageAndScheme: pkg=" + package_name
              + " schemeV1=" + scheme_v1 + " schemeV2=" + scheme_v2);
        m_tangoPackageName = package_name;
        m_tangoAPIScheme[1] = scheme_v1;
        m_tangoAPIScheme[2] = scheme_v2;
    }

    public void setTaskStateController(TaskStateController tsc) {
        Log.v(TAG, "setTaskStateController: " + tsc);
        m_taskStateController = tsc;
    }

    /*
     * Check if Tango is installed.
     * @return true if Tango installed, false if not. 
     */
    public boolean tangoIsInstalled() {
        if (m_context == null) {
            Log.e(TAG, "tangoIsInstalled: no context, returning false");
            return false;
        }

        boolean installed;
        PackageManager pm = m_context.getPackageManager();

        try {
            // Only existence matters here. NameNotFoundException is the single outcome treated as
            // not installed.
            pm.getPackageInfo(m_tangoPackageName, PackageManager.GET_ACTIVITIES);
            installed = true;
            Log.v(TAG, "tangoIsInstalled: found package '"+m_tangoPackageName+"'");
        }
        catch (PackageManager.NameNotFoundException e) {
            installed = false;
            Log.v(TAG, "tangoIsInstalled: cannot find package '"+m_tangoPackageName+"'");
        }
	    
        return installed;
    }

    /**
     * Probes version 2 before version 1, so the highest bindable version wins. Each probe starts a
     * real bind. Returns 0 when neither scheme binds.
     */
    public int tangoIpcProtocolVersion() {
        for (int ver = 2; ver >= 1; --ver) {

            if (canBindToService(m_tangoAPIScheme[ver])) {
                Log.v(TAG, "Tango supports IPC version " + ver);
                return ver;
            }
        }

        Log.v(TAG, "Tango does not have SDK support");
        return 0; // not supported
    }

    public void bringToForeground() {
        Log.v(TAG, "bringToForeground");
        // Without a controller this is a logged no-op.
        if (m_taskStateController == null) {
            Log.e(TAG, "bringToForeground: TaskStateController is not set, ignoring");
            return;
        }
        m_taskStateController.bringToForeground();
    }

    class AuthTokenReceiverConnection implements ServiceConnection {
        final CommunicatorToService communicator;        
        private String m_data = null;

        public AuthTokenReceiverConnection(CommunicatorToService comm, String data) {

            communicator = comm;
            m_data = data;
        }

        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.v(communicator.TAG, "onServiceConnected()");

            // Make sure m_data is not null.
            if (m_data == null) {
                Log.e(communicator.TAG, "Internal error: no token data");
                return;
            }

            Bundle data2tango = new Bundle();
            // The receiving service reads the payload under the key "uri".
            data2tango.putString("uri", m_data);

            // The message has what = 1, zero args and no replyTo, so the service has no Messenger
            // to answer through.
            Message msg = Message.obtain(null, 1, 0, 0);
            msg.setData(data2tango);
                
            Messenger messenger = new Messenger(binder);
            try {
                messenger.send(msg);
            }
            catch (RemoteException e) {
                Log.e(communicator.TAG, "send to the service failed: "+e);
            }

            // Unbind from the service, we no longer need to talk to it.
            try {
                communicator.m_context.unbindService(this);
            }
            catch (Exception e) {
                Log.v(communicator.TAG, "unbindService() failed: " + e);
            }
        }

        // It will be called if the process that hosts the bound service
        // crashed or was killed by the system.
        public void onServiceDisconnected(ComponentName className) {
            Log.v(communicator.TAG, "onServiceDisconnected() (recipient process crashed?)");
        }
    }

    
}
