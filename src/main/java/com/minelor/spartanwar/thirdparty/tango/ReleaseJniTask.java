/*
 * Calls TangoUtils.releaseJNI; TangoUtils.shutdown queues it on the GL view's thread.
 */
package com.minelor.spartanwar.thirdparty.tango;

final class ReleaseJniTask
    implements Runnable
{

    ReleaseJniTask()
    {
    }

    public void run()
    {
        TangoUtils.releaseJNI();
    }
}
