/*
 * Holds one URL and, when run, passes it to the native callLuaHandleUrl.
 */
package com.minelor.spartanwar.thirdparty.tango;

final class HandleUrlTask
    implements Runnable
{

    HandleUrlTask(String url)
    {
        this.url = url;
    }

    public void run()
    {
        TangoUtils.callLuaHandleUrl(url);
    }

    final String url;
}
