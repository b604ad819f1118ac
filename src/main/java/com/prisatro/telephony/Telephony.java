/*
 * Bridges Android telephony to native code by tracking call and service state through one listener
 * instance and by sending SMS whose outcome is reported through a callback. updateContext must run
 * first: it creates that instance, registers the SMS result receiver with the given context and
 * starts listening for call and service changes. Each send gets a serial and a random code, kept
 * in a map under the instance lock. The system's result broadcast carries both back, and only a
 * matching pair releases the entry and fires the callback. Call-state changes are mapped to small
 * integers and pushed to native code.
 */
package com.prisatro.telephony;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.prisatro.corefacade.coremanagement.CoreManager;
import com.prisatro.corefacade.logger.KeyValueCollection;
import com.prisatro.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Telephony for Android
 */
public class Telephony extends PhoneStateListener {
    private static final String TAG = "com.prisatro.telephony.Telephony";
    /**
     * Action of the result broadcast: sendSms_ puts the serial and code extras below into it, and
     * the receiver registered in updateContext filters on it.
     */
    private static final String ACTION_SMS_SENT = "com.prisatro.app.SMS_SENT_ACTION";
    private static final String EXTRA_SERIAL = "com.prisatro.app.SMS_SERIAL";
    private static final String EXTRA_CODE = "com.prisatro.app.SMS_CODE";
    
    /**
     * Unique object for telephony in android.
     */
    static Telephony s_self;

    private static TelephonyManager s_telephonyManager;
    private Context m_context;

    private static int s_callState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Callback for SMS sent.
     */
    public interface SmsCallback {
        /**
         * Called back when done.
         * @param result SMS result code.
         * @param phoneNumber Destination phone number.
         */
        void onSmsSent(int result, String phoneNumber);
    }

    /**
     * One message in flight, kept in m_smsEntries from sendSms_ until a result with the same
     * serial and code arrives.
     */
    class SmsEntry {
        int securityCode;
        String phoneNumber;
        SmsCallback callback;
    }

    /**
     * Only grows, so after Integer.MAX_VALUE sends it wraps to negative serials.
     */
    private int m_smsSerial = 0;
    /**
     * Raw map from boxed Integer serial to SmsEntry; put and get both autobox the int, so equal
     * serials find the same entry. Guarded by the s_self lock.
     */
    private Map m_smsEntries = new HashMap();

    private static BroadcastReceiver s_smsReceiver;

    /**
     * False until the listener registered in updateContext reports STATE_IN_SERVICE, since
     * s_serviceState starts as STATE_POWER_OFF.
     */
    public static boolean isServiceAvailable() {
        return s_serviceState == ServiceState.STATE_IN_SERVICE; 
    }

    // Call state
    public static synchronized int getTangoState() {
        int state = s_callState;

        if (s_telephonyManager != null) {
            s_telephonyManager.getCallState(); 
        }
        
        Log.v(TAG, "in getTangoState(), call state is " + state);
        return callState2TangoState(state);
    }
    
    /**
     * Maps Android call states to the values passed to native code, e.g. CALL_STATE_OFFHOOK gives
     * 3; idle and any unknown value give 0.
     */
    private static int callState2TangoState(int state) {
        int tangoState;

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                tangoState = 2;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                tangoState = 3;
                break;
            default:
                // idle and any other state
                tangoState = 0;
                break;
        }

        return tangoState;
    }
    
    private static int s_serviceState = ServiceState.STATE_POWER_OFF;

    /**
     * Send SMS to "phoneNumber" and report the result to native code.
     * @param phoneNumber String with phone number.
     * @param message String with message.
     * @param nativeSerial Serial reported back to native code.
     */
    public static void sendSmsFromNative(final String phoneNumber, final String message, final int nativeSerial) {
        // The native serial is held by the closure and is separate from the internal m_smsSerial.
        Log.v(TAG, "in sendSMSFromNative(), number is:" + phoneNumber + " message: " + message + ", serial is " + nativeSerial);
        Telephony.sendSms(phoneNumber, message, new SmsCallback() {
                @Override
                public void onSmsSent(int result, String aPhoneNumber) {
                    // Only Activity.RESULT_OK counts as success, so the substitute codes used in
                    // sendSms give false.
                    boolean status = (result == Activity.RESULT_OK);
                    s_self.onSmsSentNative(nativeSerial, status, result, aPhoneNumber);
                }
            }
        );
    }

    public static void sendSms(String phoneNumber, String message, SmsCallback callback) {
        // s_self is null until updateContext has succeeded; then nothing is sent and the callback
        // gets 622 synchronously.
        if (s_self != null) {
            try {
                s_self.sendSms_(phoneNumber, message, callback);
            } catch (Exception e) {
                // Report the exception
                KeyValueCollection kv = KeyValueCollection.create();
                // When create returns null, logging is skipped but the callback below still runs.
                if(null != kv) {
                    kv.add("atm_event_type", "send_sms_exception");
                    kv.add("receiver_number", phoneNumber);
                    kv.add("exception", e.toString());
                    CoreManager.getService().getCoreLogger().logUIEvent(kv);
                }
                // Any exception from sendSms_, including one from SmsManager, reaches the callback
                // at once as 714.
                callback.onSmsSent(714, phoneNumber);
            }
        } else {
            // report exception with logger
            KeyValueCollection kv = KeyValueCollection.create();
            if(null != kv) {
                kv.add("atm_event_type", "null_s_self");
                kv.add("receiver_number", phoneNumber);
                CoreManager.getService().getCoreLogger().logUIEvent(kv);
            }
            callback.onSmsSent(622, phoneNumber);
        }
    }
    
    private void sendSms_(String phoneNumber, String message, SmsCallback callback) {
        Log.v(TAG, "in sendSMS(), number is:" + phoneNumber + " message: " + message);

        int serial;
        int securityCode;

        // Serial assignment and insertion share the lock that onReceiveSmsSend uses for lookup and
        // removal.
        synchronized(s_self) {
            serial = m_smsSerial;
            m_smsSerial++;

            // A fresh random int per message; the result broadcast must carry it back unchanged
            // for the entry to match.
            securityCode = (new SecureRandom()).nextInt();
            
            SmsEntry smsEntry = new SmsEntry();
            smsEntry.securityCode = securityCode;
            smsEntry.phoneNumber = phoneNumber;
            smsEntry.callback = callback;
    
            m_smsEntries.put(serial, smsEntry);
        }

        Intent intent = new Intent(ACTION_SMS_SENT);
        intent.putExtra(EXTRA_SERIAL, serial);
        intent.putExtra(EXTRA_CODE, securityCode);

        SmsManager sm = SmsManager.getDefault();

        ArrayList<String> messages = sm.divideMessage(message);

        // A single sent intent is requested for the whole message
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();

        // The serial as request code keeps each message's PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not replace the extras of another message still in flight.
        sentIntents.add(PendingIntent.getBroadcast(m_context, serial,intent, PendingIntent.FLAG_UPDATE_CURRENT));

        Log.v(TAG, "in sendSMS(), sending to number:" + phoneNumber + " message: " + message + ", serial: " + serial + ", code " + securityCode);
        
        sm.sendMultipartTextMessage(phoneNumber, null, messages, sentIntents, null);       

        // Report the details of the message
        KeyValueCollection kv = KeyValueCollection.create();
        if(null != kv) {
            kv.add("atm_event_type", "telephony_send_sms");
            kv.add("receiver_number", phoneNumber);
            // The security code is logged as unique_id here and in onReceiveSmsSend, pairing the
            // send and result events.
            kv.add("unique_id", Integer.toString(securityCode));
            kv.add("call_state", Integer.toString(s_telephonyManager.getCallState()));
            kv.add("data_activity", Integer.toString(s_telephonyManager.getDataActivity()));
            kv.add("data_state", Integer.toString(s_telephonyManager.getDataState()));
            kv.add("sim_state", Integer.toString(s_telephonyManager.getSimState()));
            kv.add("roam", Boolean.toString(s_telephonyManager.isNetworkRoaming()));
            kv.add("msg_parts", Integer.toString(messages.size()));
            getSignalStrength(kv);
            CoreManager.getService().getCoreLogger().logUIEvent(kv);
        }
    }

    // received sms send result
    final void onReceiveSmsSend(Context context, Intent intent, int result) {
        // Missing extras read as -1, which normally matches no entry; errorCode feeds only the log
        // line.
        int serial = intent.getIntExtra(EXTRA_SERIAL, -1);
        int securityCode = intent.getIntExtra(EXTRA_CODE, -1);
        int errorCode = intent.getIntExtra("errorCode", 195948557);

        // Report the detailed result of the send activity
        KeyValueCollection kv = KeyValueCollection.create();
        if(null != kv) {
            kv.add("atm_event_type", "telephony_sms_result_handler");
            kv.add("unique_id", Integer.toString(securityCode));
            kv.add("result_code", Integer.toString(result));
            CoreManager.getService().getCoreLogger().logUIEvent(kv);
        }

        String extrasText = "";
        // Builds "key:value;" for every extra, e.g. two extras give "k1:v1;k2:v2;".
        for (String key: intent.getExtras().keySet()) {
            String keyValue = key + ":";
            keyValue += intent.getExtras().get(key).toString() + ";";
            extrasText+= keyValue;
        }

        Log.v(TAG, "in onReceiveSmsSend(), serial is:" + serial + ", result is: " + result + " error code:" + errorCode + " bundle size:" + intent.getExtras().size() + " kv: " + extrasText);
        
        Telephony.SmsEntry smsEntry = null;

        // We need to synchronize access to s_self because this SmsEntry could be used in sendSms_
        synchronized(s_self) {
            smsEntry = (Telephony.SmsEntry)m_smsEntries.get(serial);
            if (smsEntry != null) {
                // A mismatched code leaves the entry in the map, so a later broadcast with the
                // right code can still complete it.
                if (smsEntry.securityCode != securityCode) {
                    Log.w(TAG, "SMS security code mismatched.  Expected: " + smsEntry.securityCode + ", actual " + securityCode);
                    smsEntry = null;
                }
            }

            if (smsEntry != null) {
                m_smsEntries.remove(serial);
            }
        }

        // The callback runs after the lock is released.
        if (smsEntry != null && smsEntry.callback != null) {
            Log.v(TAG, "callback result code:" + result + " phone number: " + smsEntry.phoneNumber);
            smsEntry.callback.onSmsSent(result, smsEntry.phoneNumber);
        }
    }

    @TargetApi(17)
    private void getSignalStrength(KeyValueCollection kv) {
        // Below API 17 nothing is added. Only the first cell is logged, and a type other than LTE,
        // GSM or CDMA adds no keys.
        if (Build.VERSION.SDK_INT >= 17) {
            // API Level 17
            List<CellInfo> cellInfos = s_telephonyManager.getAllCellInfo();
            if (cellInfos != null) {
                if (cellInfos.size() != 0) {
                    CellInfo cellInfo = cellInfos.get(0);
                    if (cellInfo instanceof CellInfoLte) {
                        kv.add("network", "lte");
                        kv.add("dbm",
                                Integer.toString(((CellInfoLte) cellInfo)
                                        .getCellSignalStrength().getDbm()));
                        kv.add("asu",
                                Integer.toString(((CellInfoLte) cellInfo)
                                        .getCellSignalStrength().getAsuLevel()));
                    } else if (cellInfo instanceof CellInfoGsm) {
                        kv.add("network", "gsm");
                        kv.add("dbm",
                                Integer.toString(((CellInfoGsm) cellInfo)
                                        .getCellSignalStrength().getDbm()));
                        kv.add("asu",
                                Integer.toString(((CellInfoGsm) cellInfo)
                                        .getCellSignalStrength().getAsuLevel()));
                    } else if (cellInfo instanceof CellInfoCdma) {
                        kv.add("network", "cdma");
                        kv.add("dbm",
                                Integer.toString(((CellInfoCdma) cellInfo)
                                        .getCellSignalStrength().getDbm()));
                        kv.add("asu",
                                Integer.toString(((CellInfoCdma) cellInfo)
                                        .getCellSignalStrength().getAsuLevel()));
                    }
                }
            }
        }
    }

    final native void onSmsSentNative(int smsSerial, boolean status, int result, String phoneNumber);
   
    /**
     * Return true if sending a message will use multiple SMS.
     */
    public static boolean willMessageSpanMultipleSMS(String message) {
        // Uses the same split as sendSms_, so two or more parts give true.
        SmsManager sm = SmsManager.getDefault();
        ArrayList<String> messages = sm.divideMessage(message);

        return messages.size() > 1;
    }


    @Override
    public synchronized void onCallStateChanged(int state, String phoneNumber) {
        // Stored first because onStateChanged reads s_callState to build the native value.
        s_callState = state;
        onStateChanged();

        super.onCallStateChanged(state, phoneNumber);
    }

    @Override
    public synchronized void onServiceStateChanged(ServiceState state) {
        s_serviceState = state.getState();
        super.onServiceStateChanged(state);
    }

    private void onStateChanged() {
        Log.v(TAG, "in onStateChanged(), call state is " + s_callState);
        onStateChangedNative(callState2TangoState(s_callState));
    }
    
    public native void onStateChangedNative(int callState);

    private Telephony() {
    }

    public static synchronized void updateContext(Context context) {
        // Handle "context" is null.
        if (context == null) {
            Log.e(TAG, "FATAL: updateContext(context = null)");
            return;
        }
     
        s_telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (s_telephonyManager == null) {
            Log.e(TAG, "FATAL: getSystemService() = null");
            return;
        }

        // The instance and receiver are created once and reused when later calls pass a new
        // context.
        if (s_self == null) {
            s_self = new Telephony();

            s_smsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Telephony.s_self.onReceiveSmsSend(context, intent, getResultCode());
                }
            };
        }

        // Unregistering from the previous context first keeps the receiver registered with at most
        // one context.
        if (s_self.m_context != null) {
            s_self.m_context.unregisterReceiver(s_smsReceiver);
        }
        s_self.m_context = context;
        context.registerReceiver(s_smsReceiver, new IntentFilter(ACTION_SMS_SENT));

        // Init call state
        s_callState = s_telephonyManager.getCallState();
        // From here the system delivers call and service state changes to s_self.
        s_telephonyManager.listen(s_self, PhoneStateListener.LISTEN_CALL_STATE | 
                                          PhoneStateListener.LISTEN_SERVICE_STATE);

        Log.v(TAG, "in updateContext(), phone listener is registered");
    }
}
