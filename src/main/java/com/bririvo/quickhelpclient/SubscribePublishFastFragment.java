/*
 * Fast booking form. On top of the base publish form, it offers a fixed pick-list of completion
 * times and prefills the address line from the saved default address. productSubscribe checks the
 * form in a fixed order and shows a toast for the first problem. If all checks pass, it builds a
 * multipart POST on a background thread and hands the outcome to mHandler as a Message. The
 * publishstatus flag blocks a second submission while a request is in flight.
 */
package com.bririvo.quickhelpclient;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bririvo.quickhelpclient.adapter.ItemSkill;
import com.bririvo.quickhelpclient.model.ClienUser;
import com.bririvo.quickhelpclient.model.Skill;
import com.bririvo.quickhelpclient.util.Constant;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.widget.PopWindowList;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速预约
 */
public class SubscribePublishFastFragment extends BaseSubsribePublishFragment
{
	private List<Skill> mListTimes;
	private PopWindowList mPopWindowTime;
	TextView mAddress; //快约的地址一级联动
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_subcibe_fast);
	}
	
	public void initObject()
	{
		super.initObject();
		// These three labels are both the popup's rows and the text copied into mTxtTime, so a row
		// position maps straight to its label.
		mListTimes = new ArrayList<Skill>();
		mListTimes.add(new Skill("30分钟以内"));
		mListTimes.add(new Skill("1小时以内"));
		mListTimes.add(new Skill("2小时以内"));
		
	}
	
	public void findViews()
	{
		super.findViews();
		mTxtTime = (TextView) mView.findViewById(R.id.publish_fast_txt_time);
		
		mAddress = (TextView) mView.findViewById(R.id.address_adt_detail);
		SharedPreferences share = Constant.getShare(mContext);
		// Reads the saved default address, which is null when none was saved.
		String default_address = share.getString(Constant.SHARE_DEFAULT_ADDRESS, null);
		mAddress.setText(default_address);
		
		
		// The popup is built from mListTimes, so initObject must already have filled that list.
		mPopWindowTime = new PopWindowList(mContext, new AdapterNoType(mListTimes, mContext, ItemSkill.class, R.layout.item_skill));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	public void setListener()
	{
		super.setListener();
		mTxtTime.setOnClickListener(this);
		mPopWindowTime.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// arg2 is the tapped row position, so position 1 puts "1小时以内" into the time field.
				mTxtTime.setText(mListTimes.get(arg2).skillName);
				mPopWindowTime.dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			 case R.id.publish_fast_txt_time:
				 mPopWindowTime.showAsDropDown(v,0,0);
				 break;

			default:
			
				break;
		}
	}
	
	/**
	 * True while no request is running. It is cleared before the worker thread starts and set back
	 * when the thread ends, whether the request succeeded or failed.
	 */
	private boolean publishstatus = true;
	@Override
	protected void productSubscribe() {
		
		// 快约提交
		final String address = mEdtDetailAddress.getText().toString();
		// The chosen booking type is read from mTxtType's tag, and a null tag means no type was
		// chosen.
		final Integer skillId = (Integer) mTxtType.getTag();
		final String time = mTxtTime.getText().toString();
		final String describe = mEdtDescrible.getText().toString();
		final ClienUser clienUser = (ClienUser) Common.getValue(Common.USER_MODEL);
		
		// The checks below run in order, and only the first failure is toasted. Region ids of 0 or
		// -1 count as unselected, and the description is capped at 100 characters. At least one
		// photo is required, and the order needs either non-blank text or a recording.
		UtilLog.log("asd", "Province_id"+selectProvinceid+"=="+selectCityid+"---"+selectTownid);
			// 判断非空验证
			if (skillId == null)
			{
				makeToast("请选择预约类型");
			} else if (time.length() == 0)
			{
				makeToast("请确定预约完成时间");
			} else if (address.length() == 0)
			{
				makeToast("请输入预约地址");
			} else if (describe.length() > 100)
			{
				makeToast("预约内容过多，字数限制在100以内");
			}else if(selectProvinceid == 0 || selectProvinceid == -1)
			{
				makeToast("请选择省");
			}else if(selectCityid == 0 || selectCityid == -1)
			{
				makeToast("请选择城市");
			}else if(selectTownid == 0 || selectTownid == -1)
			{
				makeToast("请选择区县");
			}else if (mListPhotoFile.size() <= 0)
			{
				makeToast("亲，必须上传照片才能发布订单哟");
			}  else if(describe.trim().length() == 0 && mFileAcc == null){
				makeToast("请用文字或者语音描述一下订单内容");
			}else                          
			{
				// A tap while a request is still running only shows the duplicate-submit toast.
				if(publishstatus){
					mHttpKit = HttpKit.post(getString(R.string.http_publish_subscribe),true);
					publishstatus = false;
					showLoading();
					// Parameters are gathered and the request is sent off the main thread; the
					// result returns through mHandler.
					new Thread(){
						public void run(){
							UtilLog.log("asd", Thread.currentThread().getName()+"+++++");
							
							mHttpKit.putParmater("subscribeType", 1);
							mHttpKit.putParmater("SubsribeKindID", skillId);
							mHttpKit.putParmater("publishUserId", mUser.clientPhone);
							mHttpKit.putParmater("EndTime", time);
							mHttpKit.putParmater("describe", describe);
							mHttpKit.putParmater("Address", address);
							ClienUser users = (ClienUser) Common.getValue(Common.USER_MODEL);
							UtilLog.log("asd", "users.IsMerchant----->"+users.IsMerchant);
							// A user whose IsMerchant equals CLIENT_TYPE_USER, or is 0, is sent as
							// isclient 1; any other value is sent as isclient 2.
							if(ClienUser.CLIENT_TYPE_USER == users.IsMerchant){
								mHttpKit.putParmater("isclient", 1);
								UtilLog.log("asd", "users.IsMerchant===1");
							}else if(users.IsMerchant == 0){
								mHttpKit.putParmater("isclient", 1);
								UtilLog.log("asd", "users.IsMerchant===0");
							}else{
								mHttpKit.putParmater("isclient", 2);
								UtilLog.log("asd", "users.IsMerchant===2");
							}
							
							// The keys are shifted: provinceId carries the town id, towneid
							// carries the city id and cityid carries the province id. For province
							// 5, city 12 and town 40, the request gets provinceType 3, provinceId
							// 40, towneid 12 and cityid 5. Validation rejects 0 and -1 at each
							// level, so positive ids reach the provinceType 3 branch.
							if(selectProvinceid > 0 && selectCityid > 0 && selectTownid > 0){
								mHttpKit.putParmater("provinceType", 3);
								mHttpKit.putParmater("provinceId", selectTownid);
								mHttpKit.putParmater("towneid", selectCityid);
								mHttpKit.putParmater("cityid", selectProvinceid);
								UtilLog.log("asd", "district_id");
							}else if(selectProvinceid > 0 && selectCityid > 0){
								mHttpKit.putParmater("provinceType", 2);
								mHttpKit.putParmater("towneid", selectCityid);
								mHttpKit.putParmater("cityid", selectProvinceid);
								UtilLog.log("asd", "city_id");
							}else if(selectProvinceid > 0){
								mHttpKit.putParmater("provinceType", 1);
								mHttpKit.putParmater("cityid", selectProvinceid);
								UtilLog.log("asd", "Province_id");
							}else{
								mHttpKit.putParmater("provinceType", 0);
								mHttpKit.putParmater("provinceId", 0);
							}
							
							
							// sendid is left out when no user model was stored at the time of
							// submitting.
							if (clienUser != null)
								mHttpKit.putParmater("sendid", clienUser.clientID);
							if (mFileAcc != null)
							{
								// The recording and its length are sent together; without a
								// recording, neither is sent.
								mHttpKit.putParmater("recording", mFileAcc);
								//录音长度
								mHttpKit.putParmater("Recordingtime", mIntAccLength);
							}
							
							int length = mListPhotoFile.size();
							for (int i = 0; i < length; i++)
							{
								// Photos are numbered from 1, so three photos go as SubscribeImg1,
								// SubscribeImg2 and SubscribeImg3.
								mHttpKit.putParmater("SubscribeImg"+(i + 1), mListPhotoFile.get(i));
							}
							
							
							Message message = mHandler.obtainMessage();
							try
							{
								// Any exception from the request becomes an HTTP_TYPE_FAIL message
								// that carries the exception's message.
								String result = mHttpKit.requestService();
								message.what = HTTP_TYPE_SUCESS;
								message.obj = result;
								Constant.getShareEditor(mContext);
							} catch (Exception e)
							{
								message.what = HTTP_TYPE_FAIL;
								message.obj = e.getMessage();
								e.printStackTrace();
							}
							publishstatus = true;
							mHandler.sendMessage(message);
							
							
						}
					}.start();
				}else{
					makeToast("请勿重复提交");
				}
				
				
			}
		}

}
