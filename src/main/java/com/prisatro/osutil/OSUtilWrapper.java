package com.prisatro.osutil;

import com.prisatro.util.Log;

/**
 * Gives native code access to thread priority methods of the OS.
 */
public class OSUtilWrapper {

    static final String TAG = "OSUtilWrapper";

    /**
     * Gets the current priority for the thread identified by tid.
     *
     * @param tid Identifier of thread to get priority for.
     * @return the priority, or Integer.MAX_VALUE on failure.
     */
    public static int getPriority(int tid) {
        /*
         * A value bigger than any valid thread priority means that it failed
         * to get the priority for the given tid.
         */
        final int failedValue = Integer.MAX_VALUE;
        int priority = failedValue;
        
        try {
            // Only IllegalArgumentException is caught, for example a tid that no longer exists.
            // Other exceptions reach the caller.
            priority = android.os.Process.getThreadPriority(tid);
        } catch (IllegalArgumentException e) {
            // priority still holds failedValue here.
            Log.e(TAG, "Failed getting priority for thread tid=" + tid + " prio=" + priority + " called "
                    + "from thread id " + Thread.currentThread().getId() + " thread name "
                    + Thread.currentThread().getName()); 
        }
        
        return priority;
    }

    /**
     * Sets the current priority for the thread identified by tid.
     *
     * @param tid Identifier of thread to set priority for.
     * @return true on success.
     */
    public static boolean setPriority(int tid, int priority) {
        // Starts true; only an IllegalArgumentException turns it false. Other exceptions
        // propagate.
        boolean success = true;

        try {
            android.os.Process.setThreadPriority(tid, priority);
        } catch (IllegalArgumentException e) {
            success = false;
            Log.e(TAG, "Failed setting priority for thread tid=" + tid + " prio=" + priority + " called "
                    + "from thread id " + Thread.currentThread().getId() + " thread name "
                    + Thread.currentThread().getName()); 
        }

        return success;
    }

}
