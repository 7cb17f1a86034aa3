/*
 * Binds one message row: the text and time, an unread marker, and the first image when one is
 * present.
 */
package com.bririvo.quickhelpclient.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.quickhelpclient.Common;
import com.bririvo.quickhelpclient.R;
import com.bririvo.quickhelpclient.model.ClientMessage;
import com.example.baseprojct.interf.AbstractItem;

/**
 * 我的消息的一行：内容、时间、未读标记，有图片时显示第一张
 */
public class ItemMessage extends AbstractItem<ClientMessage> {
	private TextView mTxtText;
	private TextView mTxtTime;
	private ImageView mImgNew;
	private ImageView mImg;

	@Override
	public void findView(View view) {
		mTxtText = (TextView) view.findViewById(R.id.txt_email_text);
		mTxtTime = (TextView) view.findViewById(R.id.txt_email_time);
		mImgNew = (ImageView) view.findViewById(R.id.img_email_new);
		mImg = (ImageView) view.findViewById(R.id.img_email_title);
	}

	@Override
	public void setData(ClientMessage data) {
		mTxtText.setText(data.messageDetail);
		mTxtTime.setText(data.Time);
		// readstatus 2 为未读
		mImgNew.setVisibility(data.readstatus == 2 ? View.VISIBLE : View.INVISIBLE);
		// A null or empty img1 hides the image with GONE, which also frees its space. Any other
		// value is loaded through Common.loadImg.
		if (data.img1 != null && data.img1.length() != 0) {
			mImg.setVisibility(View.VISIBLE);
			Common.loadImg(data.img1, mImg);
		} else {
			// Visibility is set on both branches, so a view bound earlier to a message with an
			// image does not keep showing it.
			mImg.setVisibility(View.GONE);
		}
	}
}
