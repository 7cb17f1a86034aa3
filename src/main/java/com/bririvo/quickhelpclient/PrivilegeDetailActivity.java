/*
 * Shows one privilege offer (its content page, image, title, address and start and end times) and
 * lets the user scan a code for it. findViews takes the model handed over through Common under
 * "privilegeDetail", or fetches it from the server by id when none was handed over. setData then
 * fills the views, and getNumber asks the server for a count that decides whether the scan button
 * is enabled. The scan button starts MipcaActivityCapture for a result, and onActivityResult posts
 * the scanned text as the merchant phone together with the privilege id and the signed-in user's
 * client id.
 */
package com.bririvo.quickhelpclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.quickhelpclient.model.ClienUser;
import com.bririvo.quickhelpclient.model.Privilege;
import com.bririvo.quickhelpclient.util.UtilQuickHelp;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilThread;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeDetailActivity extends QuickHelpBaseActivity
{
	private WebView mWebView;
	private ImageView mImg;
	private TextView mTxtTitle;
	private TextView mTxtStartTime;
	private TextView mTxtEndTime;
	private TextView mTxtAddress;
	private TextView mTxtMasterPhone;
	private Privilege mPrivilege;
	private Button mBtnCanning;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A recreated screen has lost its hand-off, so it loads the privilege by the id it saved.
		if (savedInstanceState != null)
			Common.putValue("id", savedInstanceState.get("id"));
		super.onCreate(savedInstanceState, R.layout.activity_privilege_detail);

	}

	/**
	 * Only a loaded privilege saves its id. If the fetch has not returned yet, nothing is stored,
	 * and a recreated screen has no id to restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mPrivilege != null)
			outState.putInt("id", mPrivilege.privilegeID);
	}
	
	@Override
	public void findViews()
	{
		Common.showBack(this, true);
		super.findViews();
		mWebView = UtilQuickHelp.getWebView3(this,R.id.privilege_detail_web_content);
		mImg = (ImageView) findViewById(R.id.privilege_detail_img);
		mTxtTitle = (TextView) findViewById(R.id.privilege_detail_txt_title);
		mTxtStartTime = (TextView) findViewById(R.id.privilege_detail_txt_time_start);
		mTxtEndTime = (TextView) findViewById(R.id.privilege_detail_txt_time_end);
		mTxtAddress = (TextView) findViewById(R.id.privilege_detail_txt_address);
		mTxtMasterPhone = (TextView) findViewById(R.id.privilege_detail_txt_number);
		// removeValue consumes the hand-off, so a second instance of this screen will not see the
		// same model and will fall back to the network fetch (by the id onCreate restores).
		mPrivilege = (Privilege) Common.removeValue("privilegeDetail");
		mBtnCanning = (Button) findViewById(R.id.privilege_detail_btn_scanning);
		mTxtHeadTitle.setText("优惠详情");
		if(mPrivilege == null)
		{
			HttpKit httpKit = HttpKit.get(getString(R.string.http_privilege_detail));
			// Whatever id is in Common is consumed here as the request's identity, so it is used
			// for one fetch only.
			httpKit.putParmater("identity",Common.removeValue("id"));
			UtilThread.openThread(this, httpKit, new UtilThread.HttpResult()
			{
				
				@Override
				public void success(String successResult)
				{
					try
					{
						mPrivilege = UtilJson.getModel(successResult, Privilege.class);
						// getNumber reads privilegeID from the parsed model, so it must run after
						// mPrivilege is assigned.
						setData(mPrivilege);
						getNumber();
					} catch (Exception e)
					{
						makeToast("服务器数据异常");
					}
				}
				
				@Override
				public void fail(String failsResult)
				{
					makeToast(failsResult);
				}
			});
		}else
		{
			setData(mPrivilege);
			getNumber();
		}
		
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.privilege_detail_btn_scanning:
				Intent intent = new Intent();
				intent.setClass(this,MipcaActivityCapture.class);
				// If a MipcaActivityCapture is already in the task, the activities above it are
				// cleared instead of a copy being stacked on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, CANNING_SUCCESS);
				break;


			default:
				break;
		}
	}
	
	private void setData(Privilege data)
	{
		UtilQuickHelp.webViewLoadData(mWebView, data.privilegeContent);
		Common.loadImg(data.Img, mImg, false, false);
		mTxtTitle.setText(data.privilegeTitle);
		mTxtAddress.setText(data.privateAddress);
		mTxtEndTime.setText(data.privateEndTime);
		mTxtStartTime.setText(data.privateStartTime);
	}
	
	
	/**
	 * Reads show_data.list.privnumber from the response. A value of 0 disables the scan button,
	 * and any other value enables it and colours its text orange, so privnumber 3 gives an enabled
	 * orange button. A JSON error is only printed and a failed request is ignored, so in both
	 * cases the button keeps the state it had.
	 */
	private void getNumber()
	{
		HttpKit httpKit = HttpKit.get("BusinessCenter/Point/numbershow/alt/json");
		httpKit.putParmater("identity", mPrivilege.privilegeID);
		UtilThread.openThread(httpKit, new UtilThread.HttpResult()
		{
			
			@Override
			public void success(String successResult)
			{
				try
				{
					JSONObject json = new JSONObject(successResult);
					json = json.getJSONObject("show_data");
					json = json.getJSONObject("list");
					int privnumber = json.getInt("privnumber");
					UtilLog.log("map", "privnumber"+privnumber);
					if(privnumber == 0)
					{
						mBtnCanning.setEnabled(false);
					}else
					{
						mBtnCanning.setEnabled(true);
						mBtnCanning.setTextColor(getResources().getColor(R.color.color_orange_title));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail(String failsResult)
			{
				
			}
		});
	}

	/**
	 * Request code passed to startActivityForResult when the scanner is opened.
	 */
	private final int CANNING_SUCCESS = 1;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is keyed on resultCode alone, so a cancelled scan returns RESULT_CANCELED and
		// does nothing here.
		if (resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			// The scanner's "result" extra is both shown in the master phone field and sent to the
			// server as masterPhone.
			final String phone = bundle.getString("result");
			mTxtMasterPhone.setText(bundle.getString("result"));

			// The user model stored under USER_MODEL supplies the sendid for the request.
			ClienUser mUser = (ClienUser)Common.getValue(Common.USER_MODEL);
			//正在扫描傅的商家电话
			HttpKit httpKit = HttpKit.get(getString(R.string.http_scanning_master));
			// mPrivilege must already be loaded. A scan that returns before the fetch completes
			// would hit a null here.
			httpKit.putParmater("identity", mPrivilege.privilegeID);
			httpKit.putParmater("masterPhone", phone);
			httpKit.putParmater("sendid", mUser.clientID);
			Log.d("masterPhone", phone +"-------------->");
			UtilThread.openThread(this, httpKit, new UtilThread.HttpResult()
			{
				
				@Override
				public void success(String successResult)
				{
					makeToast(UtilJson.getMessage(successResult));
				}
				
				@Override
				public void fail(String failsResult)
				{
					makeToast(failsResult);
				}
			});

		}
	}

}
