/*
 * Binds one discount row using the trends row's view IDs: it loads the image, then sets the title
 * and edit time text as given.
 */
package com.bririvo.quickhelpclient.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.quickhelpclient.Common;
import com.bririvo.quickhelpclient.R;
import com.bririvo.quickhelpclient.model.Privilege;
import com.example.baseprojct.interf.AbstractItem;

/**
 * 我的优惠的一行：图片、标题、时间
 */
public class ItemPrivilege extends AbstractItem<Privilege> {
	private ImageView mImg;
	private TextView mTxtTitle;
	private TextView mTxtTime;

	@Override
	public void findView(View view) {
		mImg = (ImageView) view.findViewById(R.id.item_trends_img);
		mTxtTitle = (TextView) view.findViewById(R.id.item_trends_txt_title);
		mTxtTime = (TextView) view.findViewById(R.id.item_trends_txt_publish_time);
	}

	@Override
	public void setData(Privilege data) {
		// The image is loaded on every bind with no empty check, unlike ItemMessage.
		Common.loadImg(data.Img, mImg);
		mTxtTitle.setText(data.privilegeTitle);
		mTxtTime.setText(data.edtTime);
	}
}
