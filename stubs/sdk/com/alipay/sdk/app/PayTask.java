/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask of the classic alipay SDK jar).
 * Alipay is a billing service and is not rebuilt here: this stand-in answers every order unpaid
 * (resultStatus 6001, the user left the payment). Only a test's own call to
 * answerPaidForTest(true) makes the next pay() answer paid (9000). Nothing in the app calls it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask
{
	private static boolean sPaidForTest;

	public PayTask(Activity activity)
	{
	}

	/** Tests only: the next pay() answers resultStatus 9000. */
	public static synchronized void answerPaidForTest(boolean paid)
	{
		sPaidForTest = paid;
	}

	private static synchronized boolean takePaidForTest()
	{
		boolean paid = sPaidForTest;
		sPaidForTest = false;
		return paid;
	}

	/** Like the SDK: blocks until the payment ends and answers resultStatus={..};memo={..};result={..}. */
	public String pay(String orderInfo)
	{
		if (takePaidForTest())
		{
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
