/*
 * Binds one address row: it shows the item's address text and copies its selection flag into the
 * view's selected state, so selectors keyed on that state can style the row.
 */
package com.bririvo.quickhelpclient.adapter;

import android.view.View;
import android.widget.TextView;

import com.bririvo.quickhelpclient.R;
import com.bririvo.quickhelpclient.model.InterfaceAddress;
import com.example.baseprojct.interf.AbstractItem;

/**
 * 省、市、区和用户地址的一行（item_address2 与 item_skill 都有 item_skill_txt）
 */
public class ItemCity extends AbstractItem<InterfaceAddress> {
	private TextView mTxtAddress;

	@Override
	public void findView(View view) {
		mTxtAddress = (TextView) view.findViewById(R.id.item_skill_txt);
	}

	@Override
	public void setData(InterfaceAddress data) {
		mTxtAddress.setText(data.getAddress());
		mTxtAddress.setSelected(data.getSelecteStatus());
	}
}
