package com.bririvo.quickhelpclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.quickhelpclient.model.MasterDetail;
import com.bririvo.quickhelpclient.model.Subscribe;
import com.bririvo.quickhelpclient.util.UtilAlipay;
import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilThread;

/**
 * 订单支付界面
 */
public class OrderPayActvity extends QuickHelpBaseActivity {
	
	/**
	 * The order is read from Common without being removed; the master detail is removed, so it is
	 * consumed once.
	 */
	private Subscribe mSubscribe;
	private MasterDetail mMaster;
	
	private ImageView mImgOnline;
	private ImageView mImgCash;
	
	private TextView mTxtEstimatePrice;
	
	private EditText mEdtOrderPrice;
	
	/**
	 * Overwritten in findViews from the master type before anything can be clicked.
	 */
	private boolean mBlnIsOnline = true;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_pay);
	}
	
	@Override
	public void initObject() {
		super.initObject();
		mSubscribe = (Subscribe) Common.getValue();
		mMaster = (MasterDetail) Common.removeValue("masterDetail");
	}
	
	@Override
	public void findViews() {
		super.findViews();
		
		mEdtOrderPrice = (EditText) findViewById(R.id.pay_edt_order_price);
		
		mImgOnline = (ImageView) findViewById(R.id.pay_img_pay_online);
		mImgCash = (ImageView) findViewById(R.id.pay_img_pay_cash);
		
		mTxtEstimatePrice = (TextView) findViewById(R.id.pay_txt_estimate_price);
		// With no master detail (it never loaded) the master counts as not approved.
		if (mMaster != null && mMaster.masterType == 2) {
			mBlnIsOnline = true;
		} else {
			mBlnIsOnline = false;
			// Greys the online row for a master who is not approved; clicks on it are still
			// rejected in onClick.
			findViewById(R.id.pay_rly_pay_online).setBackgroundColor(getResources().getColor(R.color.silver));
		}
		
		choicePay(mBlnIsOnline);
		
		// Shows the estimate only; the amount actually paid is whatever is typed in
		// mEdtOrderPrice.
		mTxtEstimatePrice.setText(mSubscribe.price+"元");
		
		
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pay_rly_pay_online:
			if(mMaster != null && mMaster.masterType == 2){
				
				choicePay(true);
			}else {
				makeToast("非认证师傅不能进行线上支付哦！");
			}
			break;
		case R.id.pay_rly_pay_cash:
			
			// Merchant orders (subscribeType 3) only hide the cash tick; mBlnIsOnline is left
			// unchanged.
			if (mSubscribe.subscribeType ==3) {
				mImgCash.setVisibility(View.INVISIBLE);
				makeToast("商家预约不能进行现金支付");
			}else {
				choicePay(false);
			}
			break;
		case R.id.pay_lly_sure_pay:
			if (!mBlnIsOnline) {
				// Type 2 is cash. Type 1 is sent only after Alipay reports success.
				payMoney(2);
			}else {
				onlinePay();
			}
			break;
		}
	}
	
	private void choicePay(boolean blnOnline) {
		mBlnIsOnline = blnOnline;
		if (blnOnline) {
			mImgOnline.setVisibility(View.VISIBLE);
			mImgCash.setVisibility(View.INVISIBLE);
		}else {
			mImgOnline.setVisibility(View.INVISIBLE);
			mImgCash.setVisibility(View.VISIBLE);
		}
	}
	
	private void payMoney(int type) {
		final String strPrice = mEdtOrderPrice.getText().toString();
		HttpKit http = HttpKit.post(getString(R.string.http_pay_money));
		http.putParmater("subscribeid", mSubscribe.subscribeID);
		http.putParmater("clientphone", Common.getUserPhone());
		http.putParmater("masterphone", mSubscribe.Masterphone);
		http.putParmater("type", type);
		// The cash path sends the text exactly as typed; only the online path parses it as a
		// number.
		http.putParmater("paymoney", strPrice);
		UtilThread.openThread(this, http, new UtilThread.HttpResult() {
			
			@Override
			public void success(String successResult) {

				makeToast(UtilJson.getMessage(successResult));
				
				// closeOrder runs as its own request; this screen finishes without waiting for it.
				closeOrder();
				Activity findActivity = AbstractActivity.findActivity(AppraiseMasterActivity.class);
				if (findActivity!=null) {
					findActivity.finish();
				}
				// Closes the customer detail screen if it is open, otherwise the merchant one.
				findActivity = AbstractActivity.findActivity(SubscribeDetailActivity.class);
				if (findActivity==null) {
					findActivity = AbstractActivity.findActivity(SubscribeDetailMerchantActivity.class);
				}
				if (findActivity!=null) {
					findActivity.finish();
				}
				OrderPayActvity.this.finish();
			}
			
			@Override
			public void fail(String failsResult) {
				makeToast(failsResult);
			}
		});
	}
	
	
	private void onlinePay() {
		String strPrice = mEdtOrderPrice.getText().toString();
		try {
			// A non-numeric amount throws here and is reported as an invalid amount; the value is
			// in yuan.
			float price = Float.parseFloat(strPrice);
			UtilAlipay.payMoney(OrderPayActvity.this, "快帮预约订单", "师傅完成了订单", price, new UtilAlipay.ApliPayCallBack() {
				
				@Override
				public void success() {
					payMoney(1);
				}
				
				@Override
				public void fail(String failString) {
					makeToast(failString);
				}
			});
		} catch (Exception e) {
			makeToast("请输入正确的金额");
		}
		
	}
	
	
	/**
	 * 订单完成,不是下单
	 */
	private void closeOrder() {
		HttpKit order = HttpKit.post(getString(R.string.http_order_ok));
		order.putParmater("subscribeID", mSubscribe.subscribeID);
		// The Phone parameter carries publishUserId.
		order.putParmater("Phone", mSubscribe.publishUserId);
		
		UtilThread.openThread(order, new UtilThread.HttpResult() {
			
			@Override
			public void fail(String result) {
				stopLoading();
				makeToast(result);
			}
			
			@Override
			public void success(String result) {
				stopLoading();
				makeToast(UtilJson.getMessage(result));
				
			}
		});
	}
}
