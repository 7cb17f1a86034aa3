/*
 * Shows and edits a client's profile: name, phone, a default address and up to five saved
 * addresses, each with a tick mark. findViews wires the views and reads the cached user. When a
 * user is cached, donlode fetches the profile from the server and fills the boxes; when none is
 * cached, every field stays editable for a new client. Tapping an address box marks it and copies
 * its text into the default box. changeCount and comparisons against the fetched profile decide
 * whether leaving the screen uploads the form through saveInfo. With no cached user, saveInfo
 * first registers the phone and then calls itself again to upload.
 */
package com.bririvo.quickhelpclient.personcentered;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvo.quickhelpclient.Common;
import com.bririvo.quickhelpclient.R;
import com.bririvo.quickhelpclient.model.ClienUser;
import com.bririvo.quickhelpclient.model.ClientAddress;
import com.bririvo.quickhelpclient.util.Constant;
import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilThread;

import java.util.HashMap;
import java.util.List;

/**
 * 个人信息
 */
public class PersonCentered_Person_Activity extends AbstractActivity {

	private ImageView btn_personcenter;// 头部按钮
	private TextView txt_title;// 头部标题
	private TextView btn_save;// 修改保存用户名
	private EditText edt_name;// 用户名
	private EditText edt_address;// 默认地址
	private EditText edt_phone;// 手机号码
	private ImageView btn_update_name;// 修改用户名

	/**
	 * Five address boxes. Index i is paired with tick mark mArrayImgAddress[i] and with the i-th
	 * server address.
	 */
	private EditText[] mArrayEdtAddress;// 地址编辑框数组
	private ImageView[] mArrayImgAddress;// 地址标记数组

	private ListView mListView;
	private List<HashMap<String, Object>> mListData;

	private AdapterNoType<HashMap<String, Object>> mAdapter;
	/**
	 * Layout ids in slot order; findViews uses index i of this array and of mArrayIntGougou to
	 * build matching box and tick pairs.
	 */
	private int[] mArrayIntAddress = { R.id.address_txt1, R.id.address_txt2,
			R.id.address_txt3, R.id.address_txt4, R.id.address_txt5 };

	private int[] mArrayIntGougou = { R.id.img_gougou1, R.id.img_gougou2,
			R.id.img_gougou3, R.id.img_gougou4, R.id.img_gougou5 };

	/**
	 * The same five tick views as mArrayImgAddress, also held as fields so the click handlers can
	 * toggle each one by name.
	 */
	private ImageView img_gougou1, img_gougou2, img_gougou3, img_gougou4,
			img_gougou5;

	/**
	 * User cached locally; null means the screen runs in registration mode and saveInfo must
	 * register the phone before uploading.
	 */
	ClienUser user = null;

	/**
	 * Count of pending edits; any nonzero value makes checkChangeAndSave upload the form. Address
	 * taps raise it, and a tap resets it to zero when the tapped box holds the server's default
	 * address for that slot.
	 */
	int changeCount = 0;

	/**
	 * Profile returned by donlode; checkChangeAndSave compares the name box against it to detect
	 * edits.
	 */
	ClienUser clien = null;

	/**
	 * Server address list, where entry i matches box i; it stays null until donlode succeeds or
	 * when the profile carries no list.
	 */
	List<ClientAddress> caddress = null;

	private String id;// 用户id

	private int updateClicked = 0;// 用来判断是否点击了修改按钮
	private boolean login_or_zhuce = false;// ==true是登录;==false是注册登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.personcentered_person_layout);

	}

	/**
	 * Stores into mArrayImgAddress and mArrayEdtAddress, so initObject must have allocated them
	 * before this runs, or the loops throw a NullPointerException.
	 */
	public void findViews() {
		super.findViews();
		// 头部按钮
		btn_personcenter = (ImageView) findViewById(R.id.head_img_center);
		btn_personcenter.setVisibility(View.INVISIBLE);
		// 头部标题
		txt_title = (TextView) findViewById(R.id.head_txt_title);
		txt_title.setText("个人信息");
		// 修改保存按钮
		btn_save = (TextView) findViewById(R.id.btn_save_name);
		// 编辑框
		edt_name = (EditText) findViewById(R.id.edt_username);
		edt_address = (EditText) findViewById(R.id.edt_useraddress);
		edt_phone = (EditText) findViewById(R.id.edt_userphones);
		btn_update_name = (ImageView) findViewById(R.id.btn_update_name);
		// 几组勾勾
		img_gougou1 = (ImageView) findViewById(R.id.img_gougou1);
		img_gougou2 = (ImageView) findViewById(R.id.img_gougou2);
		img_gougou3 = (ImageView) findViewById(R.id.img_gougou3);
		img_gougou4 = (ImageView) findViewById(R.id.img_gougou4);
		img_gougou5 = (ImageView) findViewById(R.id.img_gougou5);
		for (int i = 0; i < 5; i++) {// 将勾勾控件放入数组
			mArrayImgAddress[i] = (ImageView) findViewById(mArrayIntGougou[i]);
		}
		for (int i = 0; i < 5; i++) {// 将关联编辑框放入数组
			mArrayEdtAddress[i] = (EditText) findViewById(mArrayIntAddress[i]);
		}
		// 各个数组的点击事件
		mArrayEdtAddress[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				img_gougou1.setVisibility(View.VISIBLE);
				img_gougou2.setVisibility(View.INVISIBLE);
				img_gougou3.setVisibility(View.INVISIBLE);
				img_gougou4.setVisibility(View.INVISIBLE);
				img_gougou5.setVisibility(View.INVISIBLE);
				edt_address.setText(mArrayEdtAddress[0].getText().toString());
				Edt_TextChange_Oncloent.Change(
						edt_address, mArrayEdtAddress[0]);
				changeCount++;
				// The size check keeps get(0) in range when the server sent fewer addresses than
				// there are boxes, or none.
				if (caddress != null && 1 <= caddress.size()
						&& mArrayEdtAddress[0].getText().toString().trim()
								.equals(caddress.get(0).address.trim())
						&& caddress.get(0).isDefault == ClientAddress.ADDRESS_TYPE_DEFAULT) {
					changeCount = 0;
				}
			}
		});
		// Slots 1 to 4 repeat slot 0 with their own index and tick; in this slot the count check
		// runs before the default box is filled.
		mArrayEdtAddress[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				img_gougou2.setVisibility(View.VISIBLE);
				img_gougou1.setVisibility(View.INVISIBLE);
				img_gougou3.setVisibility(View.INVISIBLE);
				img_gougou4.setVisibility(View.INVISIBLE);
				img_gougou5.setVisibility(View.INVISIBLE);
				changeCount++;
				if (caddress != null && 2 <= caddress.size()
						&& mArrayEdtAddress[1].getText().toString().trim()
								.equals(caddress.get(1).address)
						&& caddress.get(1).isDefault == ClientAddress.ADDRESS_TYPE_DEFAULT) {
					changeCount = 0;
				}
				edt_address.setText(mArrayEdtAddress[1].getText().toString());
				Edt_TextChange_Oncloent.Change(
						edt_address, mArrayEdtAddress[1]);
			}
		});
		mArrayEdtAddress[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				img_gougou3.setVisibility(View.VISIBLE);
				img_gougou1.setVisibility(View.INVISIBLE);
				img_gougou2.setVisibility(View.INVISIBLE);
				img_gougou4.setVisibility(View.INVISIBLE);
				img_gougou5.setVisibility(View.INVISIBLE);
				edt_address.setText(mArrayEdtAddress[2].getText().toString());
				Edt_TextChange_Oncloent.Change(
						edt_address, mArrayEdtAddress[2]);
				changeCount++;
				if (caddress != null && 3 <= caddress.size()
						&& mArrayEdtAddress[2].getText().toString().trim()
								.equals(caddress.get(2).address)
						&& caddress.get(2).isDefault == ClientAddress.ADDRESS_TYPE_DEFAULT) {
					changeCount = 0;
				}
			}
		});
		mArrayEdtAddress[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				img_gougou4.setVisibility(View.VISIBLE);
				img_gougou1.setVisibility(View.INVISIBLE);
				img_gougou3.setVisibility(View.INVISIBLE);
				img_gougou2.setVisibility(View.INVISIBLE);
				img_gougou5.setVisibility(View.INVISIBLE);
				edt_address.setText(mArrayEdtAddress[3].getText().toString());
				Edt_TextChange_Oncloent.Change(
						edt_address, mArrayEdtAddress[3]);
				changeCount++;
				if (caddress != null && 4 <= caddress.size()
						&& mArrayEdtAddress[3].getText().toString().trim()
								.equals(caddress.get(3).address)
						&& caddress.get(3).isDefault == ClientAddress.ADDRESS_TYPE_DEFAULT) {
					changeCount = 0;
				}
			}
		});
		mArrayEdtAddress[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				img_gougou5.setVisibility(View.VISIBLE);
				img_gougou1.setVisibility(View.INVISIBLE);
				img_gougou3.setVisibility(View.INVISIBLE);
				img_gougou4.setVisibility(View.INVISIBLE);
				img_gougou2.setVisibility(View.INVISIBLE);
				edt_address.setText(mArrayEdtAddress[4].getText().toString());
				Edt_TextChange_Oncloent.Change(
						edt_address, mArrayEdtAddress[4]);
				changeCount++;
				if (caddress != null && 5 <= caddress.size()
						&& mArrayEdtAddress[4].getText().toString().trim()
								.equals(caddress.get(4).address)
						&& caddress.get(4).isDefault == ClientAddress.ADDRESS_TYPE_DEFAULT) {
					changeCount = 0;
				}
			}
		});
		// 从本地获取用户缓存
		user = (ClienUser) Common.getValue(Common.USER_MODEL);
		// No cached user: name, phone and all address boxes stay editable so a new client can fill
		// them before the first save.
		if (user == null) {
			login_or_zhuce = false;
			edt_name.setFocusable(true);
			edt_name.setFocusableInTouchMode(true);
			edt_phone.setFocusable(true);
			edt_phone.setFocusableInTouchMode(true);
			for (EditText edt : mArrayEdtAddress) {
				edt.setFocusable(true);
				edt.setFocusableInTouchMode(true);
			}
		} else if (user != null) {
			// Known user: its id is kept for the update request and the full profile is loaded
			// from the server.
			login_or_zhuce = true;
			id = user.clientID;
			if (user.clientPhone.length() != 0) {
				edt_phone.setText(user.clientPhone);
			}
			donlode();
		}
		// Both buttons are dispatched through onClick below, together with the base class's own
		// handling.
		btn_save.setOnClickListener(this);
		btn_update_name.setOnClickListener(this);
		// 给编辑框设置长按事件
		mArrayEdtAddress[0]
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						// A long press makes only this box editable and locks the other four.
						// Returning false leaves the press unconsumed.
						int size = mArrayEdtAddress.length;
						for (int i = 0; i < size; i++) {
							if (i == 0) {
								mArrayEdtAddress[i].setFocusable(true);
								mArrayEdtAddress[i]
										.setFocusableInTouchMode(true);
							} else {
								mArrayEdtAddress[i].setFocusable(false);
								mArrayEdtAddress[i]
										.setFocusableInTouchMode(false);
							}
						}
						return false;
					}
				});
		mArrayEdtAddress[1]
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						int size = mArrayEdtAddress.length;
						for (int i = 0; i < size; i++) {
							if (i == 1) {
								mArrayEdtAddress[i].setFocusable(true);
								mArrayEdtAddress[i]
										.setFocusableInTouchMode(true);
							} else {
								mArrayEdtAddress[i].setFocusable(false);
								mArrayEdtAddress[i]
										.setFocusableInTouchMode(false);
							}
						}
						return false;
					}
				});
		mArrayEdtAddress[2]
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						int size = mArrayEdtAddress.length;
						for (int i = 0; i < size; i++) {
							if (i == 2) {
								mArrayEdtAddress[i].setFocusable(true);
								mArrayEdtAddress[i]
										.setFocusableInTouchMode(true);
							} else {
								mArrayEdtAddress[i].setFocusable(false);
								mArrayEdtAddress[i]
										.setFocusableInTouchMode(false);
							}
						}
						return false;
					}
				});
		mArrayEdtAddress[3]
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						int size = mArrayEdtAddress.length;
						for (int i = 0; i < size; i++) {
							if (i == 3) {
								mArrayEdtAddress[i].setFocusable(true);
								mArrayEdtAddress[i]
										.setFocusableInTouchMode(true);
							} else {
								mArrayEdtAddress[i].setFocusable(false);
								mArrayEdtAddress[i]
										.setFocusableInTouchMode(false);
							}
						}
						return false;
					}
				});
		mArrayEdtAddress[4]
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						int size = mArrayEdtAddress.length;
						for (int i = 0; i < size; i++) {
							if (i == 4) {
								mArrayEdtAddress[i].setFocusable(true);
								mArrayEdtAddress[i]
										.setFocusableInTouchMode(true);
							} else {
								mArrayEdtAddress[i].setFocusable(false);
								mArrayEdtAddress[i]
										.setFocusableInTouchMode(false);
							}
						}
						return false;
					}
				});
		// Long pressing the name makes it editable and clears it, while locking every address box.
		edt_name.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				edt_name.setFocusable(true);
				edt_name.setFocusableInTouchMode(true);
				edt_name.setText("");
				int size = mArrayEdtAddress.length;
				for (int i = 0; i < size; i++) {
					mArrayEdtAddress[i].setFocusable(false);
					mArrayEdtAddress[i].setFocusableInTouchMode(false);
				}
				return false;
			}
		});
	}

	// 加载数据
	private void donlode() {
		// Posts the cached phone and expects a ClienUser JSON back with the name and the address
		// list.
		final HttpKit httpKit = HttpKit.post("Authentication/Loging/index/alt/json");
		httpKit.putParmater("clientPhone", user.clientPhone);
		UtilThread.openThread(this, httpKit, new UtilThread.HttpResult() {

			@Override
			public void success(String successResult) {
				// The profile parsed here and its address list become the baseline that
				// checkChangeAndSave later compares the boxes against.
				clien = UtilJson.getModel(successResult, ClienUser.class);
				edt_name.setText(clien.clientName);
				caddress = clien.addressList;
				if (caddress == null) {
					makeToast("没有地址");
				} else if (caddress != null) {
					int size = caddress.size();
					// Box i receives address i; a default entry also fills the default box and
					// shows tick i. The arrays have five slots, so this relies on the list holding
					// at most five entries.
					for (int i = 0; i < size; i++) {
						ClientAddress clientAddress = caddress.get(i);
						if (clientAddress.isDefault == ClientAddress.ADDRESS_TYPE_DEFAULT) {
							edt_address.setText(caddress.get(i).address);
							mArrayImgAddress[i].setVisibility(View.VISIBLE);
						}
						mArrayEdtAddress[i].setText(caddress.get(i).address);
					}
				}
			}

			@Override
			public void fail(String failsResult) {
				makeToast(failsResult);
			}
		});
	}

	// 初始化数组
	public void initObject() {
		super.initObject();
		// Five slots each, matching the five address ids and the five tick ids.
		mArrayEdtAddress = new EditText[5];
		mArrayImgAddress = new ImageView[5];
	}

	// 点击事件
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Enters edit mode: the name and default address become editable, the edit icon gives way
		// to the save button, and the name is cleared for retyping.
		case R.id.btn_update_name:
			updateClicked = 1;
			edt_name.setFocusable(true);
			edt_name.setFocusableInTouchMode(true);
			edt_address.setFocusable(true);
			edt_address.setFocusableInTouchMode(true);
			btn_update_name.setVisibility(View.GONE);
			btn_save.setVisibility(View.VISIBLE);
			edt_name.setText("");
			break;
		// Leaves edit mode locally and reports success. No request is sent here; the upload
		// happens in checkChangeAndSave when the screen is left.
		case R.id.btn_save_name:
			updateClicked = 0;
			edt_name.setFocusable(false);
			edt_name.setFocusableInTouchMode(false);
			edt_address.setFocusable(false);
			edt_address.setFocusableInTouchMode(false);
			btn_save.setVisibility(View.GONE);
			btn_update_name.setVisibility(View.VISIBLE);
			 makeToast("保存成功");
			break;
		// The header back button takes the same route as the hardware back key in onKeyDown.
		case R.id.head_img_back:
			checkChangeAndSave();
			finish();
			break;
		default:
			break;
		}
	}
	
	int saveAgain = 0;
	// 保存信息
	private void saveInfo() {
		// Nothing is sent unless the trimmed phone is exactly 11 characters long; shorter, longer
		// or empty input returns silently.
		String phone = edt_phone.getText().toString().trim();
		if (phone.length() != 0 && phone.length() == 11) {
			if (login_or_zhuce) {
				// Uploads only when the cached phone is non-empty and at least one of the name,
				// default address or five address boxes has text after trimming.
				if (user.clientPhone.trim().length() != 0
						&& (edt_address.getText().toString().trim().length() != 0
								|| edt_name.getText().toString().trim().length() != 0
								|| mArrayEdtAddress[0].getText().toString()
										.trim().length() != 0
								|| mArrayEdtAddress[1].getText().toString()
										.trim().length() != 0
								|| mArrayEdtAddress[2].getText().toString()
										.trim().length() != 0
								|| mArrayEdtAddress[3].getText().toString()
										.trim().length() != 0 || mArrayEdtAddress[4]
								.getText().toString().trim().length() != 0)) {
					// All five slots are sent, empty ones as empty strings. The default address
					// goes under de_add, and the id comes from the cached or newly registered
					// user.
					HttpKit save = HttpKit.post("System/Tclient/update_info/");
					save.putParmater("address1", mArrayEdtAddress[0].getText()
							.toString().trim());
					save.putParmater("address2", mArrayEdtAddress[1].getText()
							.toString().trim());
					save.putParmater("address3", mArrayEdtAddress[2].getText()
							.toString().trim());
					save.putParmater("address4", mArrayEdtAddress[3].getText()
							.toString().trim());
					save.putParmater("address5", mArrayEdtAddress[4].getText()
							.toString().trim());
					save.putParmater("de_add", edt_address.getText().toString()
							.trim());
					save.putParmater("clientName", edt_name.getText()
							.toString().trim());
					save.putParmater("clientID", id);
					UtilThread.openThread(this, save, new UtilThread.HttpResult() {

						@Override
						public void success(String successResult) {
							// Only that exact server message raises the toast; other successful
							// replies pass silently.
							if (UtilJson.getMessage(successResult).equals("修改成功")) {
								makeToast("操作成功");
								saveAgain = 0;
							}
						}

						@Override
						public void fail(String failsResult) {
							makeToast(failsResult);
						}
					});
				}
			} else {
				// Registration mode: the register-or-login call runs on a plain background thread,
				// and toasts or the retry go back through runOnUiThread.
				new Thread() {
					public void run() {
						ClienUser clientUser = Common
								.clientUserRegisterOrLogin(
										getString(R.string.http_client_login),
										edt_phone.getText().toString().trim());
						if (clientUser != null) {
							Constant.getShareEditor(PersonCentered_Person_Activity.this)
									.putString(
											Common.USER_PHONE,
											edt_phone.getText().toString()
													.trim()).commit();
							user = clientUser;
							id = user.clientID;
							// The save goes on for the new user once the registration has answered.
							runOnUiThread(new Runnable() {
								public void run() {
									login_or_zhuce = true;
									// With login_or_zhuce now true, this second call takes the
									// upload branch, and user and id are already set for the
									// request.
									saveInfo();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									makeToast("操作失败");
								}
							});
						}
					}
				}.start();
			}
			if (saveAgain == 1) {
				login_or_zhuce = true;
				saveInfo();
			}
		}
	}

	// 退出事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves pending edits, then closes the screen itself and returns false rather than
		// passing the key to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkChangeAndSave();
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Counts differences from the fetched profile and starts saveInfo when the total is nonzero.
	 * Example: if the fetched name is A and the box reads B with the addresses unchanged, 1 is
	 * added, so the form is uploaded.
	 */
	private void checkChangeAndSave() {
		if (clien != null) {
			if (!clien.clientName.equals(edt_name.getText().toString()
					.trim())) {
				changeCount++;
			}
			// Only the first caddress.size() boxes are compared; boxes beyond the server list add
			// nothing here.
			for (int i = 0; caddress != null && i < caddress.size(); i++) {
				if (!mArrayEdtAddress[i].getText().toString().trim()
						.equals(caddress.get(i).address)) {
					changeCount++;
				}
			}
		}
		// A new client who typed a phone counts as a change, so saveInfo will try to register it.
		if(user==null&&edt_phone.getText().toString().trim().length()!=0){
			changeCount++;
		}
		// These warnings do not stop the save call; saveInfo itself skips any phone that is not 11
		// characters.
		if (edt_phone.getText().length() == 0) {
			makeToast("请输入手机号码");
		} else if(edt_phone.getText().length() != 11){
			makeToast("手机号码输入有误");
		}
		if (changeCount != 0) {
			saveAgain=0;
			saveInfo();
		}
	}
}
