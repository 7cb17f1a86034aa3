/*
 * Merchant variant of the order detail screen: it uses the merchant layout and adds the master
 * phone and the ordering user's name to the views the base fills.
 */
package com.bririvo.quickhelpclient;

import android.os.Bundle;
import android.widget.TextView;

import com.bririvo.quickhelpclient.model.Subscribe;

/**
 * 商家预约
 */
public class SubscribeDetailMerchantActivity extends BaseSubscibeDetailActivity
{
	protected TextView mTxtMasterPhone;
	protected TextView mTxtOrderUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState,R.layout.activity_order_merchant_detail);
	}
	
	/**
	 * This class's two views are bound before the base's views, and setData fills them before
	 * passing the rest to the base.
	 */
	public void findViews()
	{
		mTxtMasterPhone = (TextView) findViewById(R.id.order_detail_txt_master);
		mTxtOrderUserName = (TextView) findViewById(R.id.order_detail_txt_subcibe_user);

		super.findViews();
	}

	
	protected void setData(Subscribe subscribe) {
		mTxtMasterPhone.setText(subscribe.Masterphone);
		mTxtOrderUserName.setText(subscribe.username);
		super.setData(subscribe);
	}
	
	
	
}
