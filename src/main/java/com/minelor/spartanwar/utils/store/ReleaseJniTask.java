/*
 * Calls the native release on the GL thread, queued by StoreUtils.dispose.
 */
package com.minelor.spartanwar.utils.store;

final class ReleaseJniTask implements Runnable
{
	@Override
	public void run()
	{
		StoreUtils.releaseJNI();
	}
}
