/*
 * Popup menu for the personal center. The constructor inflates the menu, makes the popup focusable
 * and closable by an outside touch, and routes all six buttons to this listener. onClick records
 * the tapped id in a static field and dismisses. It then opens the matching screen, or for the
 * update button starts the version check.
 */
package com.bririvo.quickhelpclient.util.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bririvo.quickhelpclient.MyOderActivity;
import com.bririvo.quickhelpclient.PersionMessage;
import com.bririvo.quickhelpclient.PersonDetailActivity;
import com.bririvo.quickhelpclient.PrivilegeActivity;
import com.bririvo.quickhelpclient.R;
import com.bririvo.quickhelpclient.personcentered.PersonCentered_Servicephone_Activity;

/**
 * 个人中心菜单：个人信息、我的订单、我的消息、我的优惠、客服电话、版本更新
 */
public class PersonCenterPopwindow extends PopupWindow implements View.OnClickListener {

	/** 最近一次点中的菜单项（控件 id） */
	public static int personcenter;

	private Activity mActivity;

	public PersonCenterPopwindow(Activity activity) {
		// The final true makes the popup focusable, so it takes input focus while shown.
		super(LayoutInflater.from(activity).inflate(R.layout.personcentered_layout, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mActivity = activity;
		// 有背景时点外面才会关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		View view = getContentView();
		int[] ids = { R.id.btn_person, R.id.btn_order, R.id.btn_email, R.id.btn_favourable,
				R.id.btn_phone, R.id.btn_update };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Recorded before dismissing. The field is static, so it keeps the last tapped id after
		// the popup is gone until another tap replaces it.
		personcenter = v.getId();
		dismiss();
		switch (v.getId()) {
		case R.id.btn_person:
			open(PersonDetailActivity.class);
			break;
		case R.id.btn_order:
			open(MyOderActivity.class);
			break;
		case R.id.btn_email:
			open(PersionMessage.class);
			break;
		case R.id.btn_favourable:
			open(PrivilegeActivity.class);
			break;
		case R.id.btn_phone:
			open(PersonCentered_Servicephone_Activity.class);
			break;
		case R.id.btn_update:
			// The update item opens no screen; it passes the host activity to the version check.
			DialogBanBenLv.checkVersion(mActivity);
			break;
		}
	}

	private void open(Class<? extends Activity> cls) {
		mActivity.startActivity(new Intent(mActivity, cls));
	}
}
