package com.minelor.spartanwar.google.billing.iab;

/** Outcome of a billing operation: the store's response code (0 is success) or an IabHelper error code. */
public class IabResult
{
	final int response;
	final String message;

	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message + " (response: " + response + ")";
	}

	public boolean isSuccess()
	{
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public String getMessage()
	{
		return message;
	}

	@Override
	public String toString()
	{
		return "IabResult: " + message;
	}
}
