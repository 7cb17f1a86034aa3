/*
 * Shows an order's details by passing the fast-order detail layout to the shared subscription
 * detail base.
 */
package com.bririvo.quickhelpclient;

import android.os.Bundle;

public class SubscribeDetailActivity extends BaseSubscibeDetailActivity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState,R.layout.activity_order_fast_detail);
	}

}
