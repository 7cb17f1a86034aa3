/*
 * Edits the user's name, phone and up to five addresses, and marks one address as the default;
 * leaving the screen either saves the changes or registers the phone number. findViews fills the
 * fields from the cached user model and registers a receiver that onDestroy unregisters. A long
 * click makes one address field editable at a time. A click marks a non-empty address as default,
 * stores it in shared preferences and broadcasts the change. The back key and the back image both
 * run submit and then checkIsChange. checkIsChange compares the screen with the model and posts an
 * update. submit registers a new user on a thread when none is cached, and every one of its paths
 * ends by finishing the activity.
 */
package com.bririvo.quickhelpclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bririvo.quickhelpclient.model.ClienUser;
import com.bririvo.quickhelpclient.model.ClientAddress;
import com.bririvo.quickhelpclient.util.Constant;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilThread;

import java.util.ArrayList;
import java.util.List;

public class PersonDetailActivity extends QuickHelpBaseActivity implements
		View.OnLongClickListener {

	public static String action = "com.persondetaiactivity";

	/**
	 * Must equal the length of the two id arrays in findViews, which each hold five entries.
	 */
	private int mIntAddressCount = 5;

	private EditText mEdtDefaultAddress;
	private EditText mEdtPhone;
	private EditText mEdtName;
	private EditText[] mEdtAddress;
	private ImageView[] mImgChoices;
	private ClienUser mUser;

	/**
	 * Index of the address field showing the default mark, or -1 when none is marked.
	 */
	private int mIntNowDefaultIndex = -1;
	/**
	 * Index of the one address field made focusable by a long click, or -1.
	 */
	private int mIntNowEdtIndex = -1;
	/**
	 * Index of the default entry in mUser.addressList; checkIsChange uses it to read the previous
	 * default address.
	 */
	private int mIntOldDefaultIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_person_detail);
	}

	@Override
	public void initObject() {
		super.initObject();
		// May be null when no user is cached. The phone field is then enabled, and submit
		// registers a user.
		mUser = (ClienUser) Common.getValue(Common.USER_MODEL);
	}

	@Override
	public void findViews() {
		super.findViews();
		findViewById(R.id.head_img_center).setVisibility(View.INVISIBLE);
		mTxtHeadTitle.setText("个人信息");
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(action);
		myIntentFilter.setPriority(0);

		// 注册广播
		getApplicationContext().registerReceiver(mBroadCast, myIntentFilter);
		mEdtDefaultAddress = (EditText) findViewById(R.id.person_detail_edt_default_address);
		mEdtPhone = (EditText) findViewById(R.id.person_detail_edt_phone);
		mEdtName = (EditText) findViewById(R.id.person_detail_edt_name);

		int[] mIntImgIds = { R.id.person_detail_img_address_one,
				R.id.person_detail_img_address_two,
				R.id.person_detail_img_address_three,
				R.id.person_detail_img_address_four,
				R.id.person_detail_img_address_five };
		int[] mIntEdtIds = { R.id.person_detail_edt_address_one,
				R.id.person_detail_edt_address_two,
				R.id.person_detail_edt_address_three,
				R.id.person_detail_edt_address_four,
				R.id.person_detail_edt_address_five };
		mImgChoices = new ImageView[mIntAddressCount];
		mEdtAddress = new EditText[mIntAddressCount];
		for (int i = 0; i < mIntAddressCount; i++) {
			mImgChoices[i] = (ImageView) findViewById(mIntImgIds[i]);
			mEdtAddress[i] = (EditText) findViewById(mIntEdtIds[i]);
			// The tag holds the field's index, so the shared click, long-click and text listeners
			// can find their field.
			mEdtAddress[i].setTag(i);
			mEdtAddress[i].setOnClickListener(mAddressClick);
			mEdtAddress[i].setOnLongClickListener(this);
			mEdtAddress[i].addTextChangedListener(mTextWatch);
		}

		if (mUser == null) {
			mEdtPhone.setEnabled(true);
		} else {
			// Skips a null name, an empty name and the literal text "null".
			if (mUser.clientName != null && mUser.clientName.length() != 0
					&& !mUser.clientName.equals("null"))
				mEdtName.setText("" + mUser.clientName);
			mEdtPhone.setText(mUser.clientPhone);
			if (mUser.addressList != null) {
				int mCount = mUser.addressList.size();
				for (int i = 0; i < mCount; i++) {
					ClientAddress mAddress = mUser.addressList.get(i);
					// Blank addresses are removed from the model, and i and mCount are stepped
					// back so the loop checks the next entry. This keeps field indices equal to
					// list indices: ["", "A"] puts "A" in field 0.
					if (mAddress.address == null
							|| mAddress.address.length() == 0) {
						mUser.addressList.remove(i);
						i--;
						mCount--;
						continue;
					}
					mEdtAddress[i].setText(mAddress.address);
					if (mAddress.isDefault == ClientAddress.ADDRESS_TYPE_DEFAULT) {
						mImgChoices[i].setVisibility(View.VISIBLE);
						mIntNowDefaultIndex = i;
						mIntOldDefaultIndex = i;
						// The loaded default is written to shared preferences as soon as it is
						// found.
						Constant.getShareEditor(getBaseContext()).putString(
								Constant.SHARE_DEFAULT_ADDRESS,
								mAddress.address).commit();
						mEdtDefaultAddress.setText(mAddress.address);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in findViews.
		getApplicationContext().unregisterReceiver(mBroadCast);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_img_back:
			submit();
			// submit's own checkIsChange has already copied the screen into mUser, so this call
			// compares against the updated model.
			checkIsChange();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			submit();
			checkIsChange();
			// Consumes the back key, so the activity closes only through the finish calls on
			// submit's paths.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onLongClick(View v) {
		int mIntTag = (Integer) v.getTag();
		// Only one address field is focusable at a time. The previously editable field is locked
		// again when another is long-clicked.
		if (mIntTag != mIntNowEdtIndex) {
			mEdtAddress[mIntTag].setFocusable(true);
			mEdtAddress[mIntTag].setFocusableInTouchMode(true);
			if (mIntNowEdtIndex != -1) {
				mEdtAddress[mIntNowEdtIndex].setFocusable(false);
				mEdtAddress[mIntNowEdtIndex].setFocusableInTouchMode(false);
			}
			mIntNowEdtIndex = mIntTag;
		}
		// Returning false leaves the long click unconsumed.
		return false;
	}

	private View.OnClickListener mAddressClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int mIntTag = (Integer) v.getTag();
			String mStrAddress = mEdtAddress[mIntTag].getText().toString()
					.trim();
			// Clicks on an empty field, or on the field that is already the default, change
			// nothing.
			if (mStrAddress.length() != 0 && mIntNowDefaultIndex != mIntTag) {
				if (mIntNowDefaultIndex != -1)
					mImgChoices[mIntNowDefaultIndex]
							.setVisibility(View.INVISIBLE);
				mIntNowDefaultIndex = mIntTag;
				mImgChoices[mIntTag].setVisibility(View.VISIBLE);

				Intent mIntent = new Intent(action);
				mIntent.putExtra("change_address", action);
				// The preference is committed before the broadcast is sent. commit writes
				// synchronously, so a receiver that reads it sees the new default.
				Constant.getShareEditor(getBaseContext()).remove(
						Constant.SHARE_DEFAULT_ADDRESS).commit();
				Constant.getShareEditor(getBaseContext()).putString(
						Constant.SHARE_DEFAULT_ADDRESS, mStrAddress).commit();
				getApplicationContext().sendBroadcast(mIntent);

				mEdtDefaultAddress.setText(mStrAddress);
			}
		}
	};

	private TextWatcher mTextWatch = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Mirrors typing only when the editable field is also the default, e.g. field 2 is
			// both marked and long-clicked. Such edits do not update the stored preference.
			if (mIntNowEdtIndex != -1
					&& mIntNowDefaultIndex == mIntNowEdtIndex) {
				String mStr = mEdtAddress[mIntNowDefaultIndex].getText()
						.toString().trim();
				mEdtDefaultAddress.setText(mStr);
			}
		}
	};

	/**
	 * 注册登录
	 */
	private void submit() {
		// When something changed, checkIsChange has already sent the update request and returns
		// it. That same request is then passed to the activity-bound openThread, whose success and
		// fail callbacks both finish the activity.
		HttpKit mHttpKit = checkIsChange();
		if (mHttpKit == null) {
			final String mStrPhone = mEdtPhone.getText().toString().trim();
			// Registration runs only with no cached user and a non-empty phone. The network call
			// runs off the main thread, and mHandler completes the work.
			if (mUser == null && mStrPhone.length() != 0) {
				showLoading();
				new Thread() {
					public void run() {
						mUser = Common.clientUserRegisterOrLogin(
								getString(R.string.http_client_login),
								mStrPhone);
						// Hands control back to mHandler, which is created with the activity and
						// so handles the message on the thread that built it.
						mHandler.sendEmptyMessage(0);
						UtilLog.log("map", "注册帐号");
					};
				}.start();

			} else {
				finish();
			}
		} else {
			UtilThread.openThread(PersonDetailActivity.this, mHttpKit,
					new UtilThread.HttpResult() {
						@Override
						public void success(String mStr) {
							UtilLog.log("map", "注册帐号success");
							finish();
						}

						@Override
						public void fail(String mStr) {
							UtilLog.log("map", "注册帐号fail");
							if (mStr != null && mStr.length() != 0)
								makeToast(mStr);
							finish();
						}
					});
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On a successful registration, the phone and ID are stored in preferences and
			// checkIsChange may post the name and addresses. A null result only finishes the
			// activity.
			if (mUser != null) {
				Constant
						.getShareEditor(PersonDetailActivity.this)
						.putString(Common.USER_PHONE, mUser.clientPhone)
						.putString(Common.USER_ID, mUser.clientID).commit();
				UtilLog.log("map", "注册Id" + mUser.clientID);
				checkIsChange();
			}
			PersonDetailActivity.this.finish();
		}
	};

	/**
	 * 检查是否改变了用户信息，改变时提交保存
	 * 
	 * @return 保存请求，没有改变时返回 null
	 */
	private HttpKit checkIsChange() {
		if (mUser != null) {
			HttpKit mKit;
			// The name and the addresses are compared untrimmed, while the default address is
			// trimmed.
			String mStrName = mEdtName.getText().toString();
			List<String> mListAddress = new ArrayList<String>();
			String mStrAddress;
			String mStrDefaultAddress;
			// Collects the non-empty fields in field order, e.g. "A", "", "B" gives [A, B].
			for (EditText mEdt : mEdtAddress) {
				mStrAddress = mEdt.getText().toString();
				if (mStrAddress.length() != 0)
					mListAddress.add(mStrAddress);
			}
			mStrDefaultAddress = mEdtDefaultAddress.getText().toString()
					.trim();

			String mStrOldDefaultAddress = "";
			// A null list or a stale index throws here, which leaves the old default as "".
			try {
				if (mIntOldDefaultIndex != -1)
					mStrOldDefaultAddress = mUser.addressList.get(mIntOldDefaultIndex).address;
			} catch (Exception e) {
			}

			// isSameAddress stays true only when the on-screen addresses match the model's: the same
			// count, and every entry found through ClientAddress equality.
			boolean isSameAddress = true;
			// A null model list counts as zero addresses, so an empty screen then matches it.
			int mSum = mUser.addressList == null ? 0 : mUser.addressList.size();
			if (mListAddress.size() == mSum) {
				ClientAddress mAdd = new ClientAddress(null);
				int mIntFound = 0;
				for (String string : mListAddress) {
					mAdd.address = string;
					if (mUser.addressList.indexOf(mAdd) != -1) {
						mIntFound++;
					} else {
						isSameAddress = false;
					}
				}
				// Catches repeated on-screen addresses, since each found entry adds to mIntFound.
				if (mUser.addressList != null && mUser.addressList.size() != mIntFound) {
					isSameAddress = false;
				}
			} else {
				isSameAddress = false;
			}

			// Any difference triggers a post, e.g. the same name and addresses but a default
			// changed from A to B.
			if (!(isSameAddress && mStrName.equals(mUser.clientName) && mStrDefaultAddress
					.equals(mStrOldDefaultAddress))) {
				mKit = HttpKit.post("System/Tclient/update_info/");
				UtilLog.log("map", "System/Tclient/update_info/");
				UtilLog.log("map", "注册name" + mStrName);
				UtilLog.log("map", "注册clientID" + mUser.clientID);
				int mIntCount = mListAddress.size();
				// The model's address list is rebuilt to match what is submitted, and the old
				// default index follows it. Parameters are numbered from 1, so two addresses give
				// address1 and address2.
				mUser.addressList = new ArrayList<ClientAddress>();
				mIntOldDefaultIndex = -1;
				for (int i = 0; i < mIntCount; i++) {
					mStrAddress = mListAddress.get(i);
					mKit.putParmater("address" + (i + 1), mStrAddress);
					ClientAddress mTrueAddress = new ClientAddress(mStrAddress);
					// The default is matched by text. If no address matches, no entry is marked
					// and mIntOldDefaultIndex stays -1. If the text appears twice, both entries
					// are marked and the later index is kept.
					if (mStrAddress.equals(mStrDefaultAddress)) {
						mTrueAddress.isDefault = ClientAddress.ADDRESS_TYPE_DEFAULT;
						mIntOldDefaultIndex = i;
					}
					mUser.addressList.add(mTrueAddress);
				}
				// Sends the trimmed default text, even when no listed address matches it.
				mKit.putParmater("de_add", mStrDefaultAddress);
				mKit.putParmater("clientName", mStrName);
				mKit.putParmater("clientID", mUser.clientID);

				// The response is only logged. The model is updated below before any reply
				// arrives, whether or not the post succeeds.
				UtilThread.openThread(mKit, new UtilThread.HttpResult() {

					@Override
					public void success(String mStr) {
						UtilLog.log("map", "注册success" + "+{++++++");

					}

					@Override
					public void fail(String mStr) {
						UtilLog.log("map", "注册fail" + "+{++++++");

					}
				});
				// Stored so later comparisons treat the submitted name as unchanged.
				mUser.clientName = mStrName;
				return mKit;
			} else
				return null;
		}
		return null;
	}

	/**
	 * 接收广播
	 */
	public BroadcastReceiver mBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
}
