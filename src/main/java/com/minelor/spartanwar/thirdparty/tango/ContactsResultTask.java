/*
 * Carries one contacts result, either an error text or an array, which
 * TangoUtils.postContactsCallback queues. When run, it passes the result and its callback id to
 * the native luaGetContactsCallback.
 */
package com.minelor.spartanwar.thirdparty.tango;

final class ContactsResultTask
    implements Runnable
{

    ContactsResultTask(int callbackId, String errorText, ContactInfo contacts[])
    {
        this.callbackId = callbackId;
        this.errorText = errorText;
        this.contacts = contacts;
    }

    public void run()
    {
        TangoUtils.luaGetContactsCallback(callbackId, errorText, contacts);
    }

    final int callbackId;
    final String errorText;
    final ContactInfo contacts[];
}
