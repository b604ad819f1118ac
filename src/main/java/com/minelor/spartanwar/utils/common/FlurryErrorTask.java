/*
 * Carries an error id, message and details to the UI thread, where run reports them with
 * FlurryAgent.onError; CommonUtils.addFlurryError posts it.
 */
package com.minelor.spartanwar.utils.common;

import com.flurry.android.FlurryAgent;

final class FlurryErrorTask implements Runnable{
	
	final String errorId;
	final String errorMessage;
	final String errorDetails;
	
	FlurryErrorTask(String errorId,String errorMessage,String errorDetails){
		this.errorId = errorId;
		this.errorMessage = errorMessage;
		this.errorDetails = errorDetails;
	}
	
	@Override
	public void run(){
		FlurryAgent.onError(errorId, errorMessage, errorDetails);
	}
	
}
