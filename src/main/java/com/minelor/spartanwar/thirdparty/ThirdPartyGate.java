/*
 * isEnabled is a fixed switch that always returns true.
 */
package com.minelor.spartanwar.thirdparty;

public class ThirdPartyGate
{

    public ThirdPartyGate()
    {
    }

    public static boolean isEnabled()
    {
		return true;
    }
}
