/*
 * Collects a user's service order and posts it, with an optional recording and required photos, to
 * the same endpoint as the merchant screen but as subscribe type 2 with the logged-in user's phone
 * as publisher. findViews binds the layout and pre-fills the shown address from shared
 * preferences, and setListener hooks the time field to a reusable date-time picker. The picker
 * rejects times flagged by isendtime first, then those outside the three-day window.
 * productSubscribe validates, then posts on a worker thread whose result goes to mHandler, while
 * publishstatus blocks a second post during one in flight.
 */
package com.bririvo.quickhelpclient;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririvo.quickhelpclient.model.ClienUser;
import com.bririvo.quickhelpclient.util.Constant;
import com.bririvo.quickhelpclient.util.UtilDateCheck;
import com.baidu.android.common.logging.Log;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.widget.DateTimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 
 * ClassName:SubscribePublishOrderFragment <br/>
 * Function: 服务订阅发布 - 用户订单发布
 * 
 * 
 */
public class SubscribePublishOrderFragment extends BaseSubsribePublishFragment {

	private DateTimePicker mDateTimePicker;
	TextView mAddress;
	TextView mdayTime;
	/**
	 * Volatile because the worker thread resets it while the UI thread checks it.
	 */
	private volatile boolean publishstatus = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState,
				R.layout.fragment_subcibe_order);
	}

	public void findViews() {
		super.findViews();
		mTxtTime = (TextView) mView.findViewById(R.id.publish_order_txt_time);
		mdayTime = (TextView) mView.findViewById(R.id.publish_order_txt_days);
		mAddress = (TextView) mView.findViewById(R.id.address_adt_detail);
		// Pre-fills the shown address with the saved default, null when none is stored;
		// productSubscribe reads the address from mEdtDetailAddress instead.
		SharedPreferences share = Constant.getShare(mContext);
		String default_address = share.getString(Constant.SHARE_DEFAULT_ADDRESS, null);
		mAddress.setText(default_address);
	}

	public void setListener() {
		super.setListener();
		mTxtTime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.publish_order_txt_time:// 选择预约时间
				// Built on the first click; later clicks reopen the same picker.
				if (mDateTimePicker == null) {
					mDateTimePicker = new DateTimePicker(mContext,new DateTimePicker.DateTimeResult() {
								@Override
								public void dateTimePicker(int year, int month,int day,int houre, int minth) {
									// Month is shifted by one for the date string, while the same
									// value goes into Calendar.MONTH unchanged below; fields are
									// not zero-padded, so minute 5 is written as 5.
									String	time = "%d-%d-%d %d:%d:00";
									String datetime = String.format(time, year,month+1,day,houre,minth);
									Calendar calendar=Calendar.getInstance();
									calendar.set(Calendar.YEAR, year);
									calendar.set(Calendar.MONTH, month);
									calendar.set(Calendar.DAY_OF_MONTH, day);
									calendar.set(Calendar.HOUR_OF_DAY, houre);
									calendar.set(Calendar.MINUTE, minth);
									// Only the clock part goes to isendtime; its seconds come from
									// the current moment because SECOND is never set.
									SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
									String date1 = sdf1.format(calendar.getTime());
									boolean threeDayIn = UtilDateCheck.isThreeDayIn(UtilDateCheck.getTime(datetime));
									boolean isxiaban = UtilDateCheck.isendtime(date1);
									// The off-hours check runs first, so a time that fails both
									// checks shows only the rest message.
									if(isxiaban){
										makeToast("您选择的服务时间，师傅已经休息了！");
										mTxtTime.setText("");
									}else if(threeDayIn){
										// The unpadded string is parsed back and reformatted, so
										// the field shows the padded yyyy-MM-dd HH:mm:ss form with
										// seconds 00.
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										String format = sdf.format(UtilDateCheck.getTime(datetime));
										mTxtTime.setText(format);
										mdayTime.setVisibility(View.INVISIBLE);
									}else{
										makeToast(getString(R.string.str_three_day_out));
										mTxtTime.setText("");
									}
								}
							});
				}
				mDateTimePicker.show();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void productSubscribe() {
		// The address comes from the detail edit text, not from the pre-filled mAddress view.
		final String address =mEdtDetailAddress.getText().toString();
		final Integer skillId = (Integer) mTxtType.getTag();
		final String time = mTxtTime.getText().toString();
		final String describe = mEdtDescrible.getText().toString();
		final ClienUser clienUser = (ClienUser) Common.getValue(Common.USER_MODEL);
		// Only the first failing check shows a toast; unlike the merchant form this one caps the
		// description at 100 characters, requires a time and takes no phone input.
		if (skillId == null) {
			makeToast("请选择预约类型");
		} else if (address.length() == 0) {
			makeToast("请输入预约地址");
		}else if(describe.length()>100){
			makeToast("预约内容过多，字数限制在100以内");
		} else if (describe.length() == 0 && mFileAcc == null){
			makeToast("请用文字或者语音描述一下订单内容");
		} else if (time.trim().equals("")){
			makeToast("请选择预约时间");
		} else if (selectProvinceid == 0 || selectProvinceid == -1) {
			makeToast("请选择省");
		} else if (selectCityid == 0 || selectCityid == -1){
			makeToast("请选择城市");
		} else if(selectTownid==0||selectTownid==-1){
			makeToast("请选择区县");
		}
		else if (mListPhotoFile.size() <= 0) {
			makeToast("亲，必须上传照片才能发布订单哟");
		}else if(publishstatus){
			// Cleared before the thread starts, so a second tap meanwhile publishes nothing.
			publishstatus=false;
			showLoading();
			new Thread() {
				public void run() {
					HttpKit post = HttpKit.post(getString(R.string.http_publish_subscribe),true);
					Log.d("map", "0请求服务器");
					post.putParmater("subscribeType", 2);
					post.putParmater("SubsribeKindID", skillId);
					// The publisher is the logged-in user's phone from mUser, not a typed value.
					post.putParmater("publishUserId", mUser.clientPhone);
					post.putParmater("EndTime", time);
					post.putParmater("describe", describe);
					post.putParmater("Address", address);
					ClienUser users = (ClienUser) Common.getValue(Common.USER_MODEL);
					// isclient is 1 for CLIENT_TYPE_USER or 0 and 2 otherwise, as on the merchant
					// screen.
					if(ClienUser.CLIENT_TYPE_USER==users.IsMerchant){
						post.putParmater("isclient",1);
					}else if(users.IsMerchant==0){
						post.putParmater("isclient",1);
					}else{
						post.putParmater("isclient",2);
					}
					// Same mapping as the merchant screen: the district id goes in provinceId, the
					// city id in towneid and the province id in cityid, with provinceType 3, 2, 1
					// or 0 by how many are set.
					if (selectProvinceid > 0 && selectCityid > 0 && selectTownid >0) {
						post.putParmater("provinceType", 3);
						post.putParmater("provinceId",selectTownid);
						post.putParmater("towneid",selectCityid);
						post.putParmater("cityid",selectProvinceid);
						UtilLog.log("asd", "district_id");
					} else if (selectProvinceid > 0 && selectCityid > 0) {
						post.putParmater("provinceType", 2);
						post.putParmater("towneid",selectCityid);
						post.putParmater("cityid",selectProvinceid);
						UtilLog.log("asd", "city_id");
					} else if (selectProvinceid > 0) {
						post.putParmater("provinceType", 1);
						post.putParmater("cityid",selectProvinceid);
						UtilLog.log("asd", "Province_id");
					} else {
						post.putParmater("provinceType", 0);
						post.putParmater("provinceId", 0);
					}
					if(clienUser !=null) {
						post.putParmater("sendid",clienUser.clientID);
					}
					if(mFileAcc!=null){
						post.putParmater("recording", mFileAcc);
						post.putParmater("Recordingtime", mIntAccLength);
					}
					int length = mListPhotoFile.size();
					// Photo keys start at SubscribeImg1.
					for (int j = 0; j < length; j++) {
						post.putParmater("SubscribeImg"+(j+1), mListPhotoFile.get(j));
					}
					Message message = mHandler.obtainMessage();
					try {
						String result = post.requestService();
						message.what = HTTP_TYPE_SUCESS;
						message.obj = result;
					} catch (Exception e) {
						message.what = HTTP_TYPE_FAIL;
						message.obj = e.getMessage();
						e.printStackTrace();
					}
					// Reset before sending, after success or failure, so publishing is open again
					// by the time the handler runs.
					publishstatus =true;
					mHandler.sendMessage(message);
				}
			}.start();
		}
	}
}
