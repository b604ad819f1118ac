/*
 * Delivers responses collected in the session's responseMap to their requesters on a dedicated
 * thread. It sleeps on the responseMap monitor until postSessionUpdate adds an entry or setStopped
 * clears the running flag, and then scans the map. An asynchronous request's callback is posted to
 * the session's main-thread handler. A blocking request's response is moved into
 * blockingResponseMap, and waiting callers are signalled through the session lock. Entries that
 * are still pending, or whose id has no registered mode, are left in the map for a later pass.
 */
package com.cydefen.sdk;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;

// this class is used internally to hook up the worker thread events posted by the service
// to the main Android thread (UI thread)
class PostSessionUpdateThread extends Thread {
    private static final String TAG = "tango.sdk.Session";

    final SessionImpl session;
    private SessionImpl m_instance;
    /**
     * Read and written only while holding the responseMap monitor, which setStopped also notifies.
     */
    private boolean m_running; // is the thread running

    /**
     * start passes the same session object as both arguments; handler is read through the first,
     * and the maps and lock through the second.
     */
    public PostSessionUpdateThread(SessionImpl session,SessionImpl instance) {
        super("PostSessionUpdateThread");

        this.session = session;
        m_instance = instance;
        m_running = true;
    }

    private boolean isRunning() {
        boolean running;
        synchronized (m_instance.responseMap) {
            running = m_running;
        }
        return running;
    }

    @Override
    public void run() {
        while (isRunning()) {
            synchronized (m_instance.responseMap) {
                // Looping handles spurious wakeups, and interrupts are swallowed, so the wait ends
                // only when an entry appears or a stop is requested.
                while (m_instance.responseMap.isEmpty() && m_running) {
                    try {
                        m_instance.responseMap.wait();
                    } catch (Exception e) {}
                }

                if (!m_running) {
                    Log.v(TAG, "detected stop request, stopping thread");
                    break;
                }

                Iterator it = m_instance.responseMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry)it.next();
                    final Integer requestID = (Integer)pair.getKey();
                    final Response response = (Response)pair.getValue();

                    // responses with error code 1 stay queued
                    if (m_instance.requestModeMap.containsKey(requestID) && response.getErrorCode().intValue() != ErrorCode.TANGO_SDK_REQUEST_PENDING.getValue())
                    {
                        if (m_instance.requestModeMap.get(requestID) == SessionMode.AsyncMode) {
                            final Callback callback =  (Callback)m_instance.callbackMap.get(response.requestId);
                            if (callback == null){
                                // With no stored callback, the entry stays in both maps and is
                                // seen again on the next pass.
                                continue;
                            }
                            session.handler.post(new Runnable(){
                                public void run() {
                                    callback.process(response);
                                }
                            });
                            m_instance.callbackMap.remove(response.requestId);
                        }else{
                            m_instance.lock.lock();
                            m_instance.blockingResponseMap.put(requestID,response);
                            // Hands the response to getBlockingResponse; signalAll wakes every
                            // blocked caller, and each one checks for its own id.
                            m_instance.notEmpty.signalAll();
                            m_instance.lock.unlock();
                        }

                        // Removing through the iterator is allowed on a ConcurrentHashMap; after
                        // this the request is gone from both maps.
                        m_instance.requestModeMap.remove(requestID);
                        it.remove();
                    }
                }
            }
        }
    }

    public void setStopped() {
        synchronized (m_instance.responseMap) {
            m_running = false;
            m_instance.responseMap.notifyAll();
        }
    }
}
