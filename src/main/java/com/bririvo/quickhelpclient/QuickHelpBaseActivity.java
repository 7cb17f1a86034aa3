/*
 * Base activity for screens with the shared header: it binds the header title and handles the
 * header's back and personal-center buttons.
 */
package com.bririvo.quickhelpclient;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvo.quickhelpclient.util.widget.PersonCenterPopwindow;
import com.example.baseprojct.interf.AbstractActivity;

public class QuickHelpBaseActivity extends AbstractActivity
{
	protected TextView mTxtHeadTitle;
	/**
	 * 个人中心显示
	 */
	private PersonCenterPopwindow mPersonCenter;
	/**
	 * head布局
	 */
	protected RelativeLayout mLlyHead;
	
	@Override
	public void findViews()
	{
		// Bound before super.findViews, so a subclass that calls super.findViews first can set its
		// title right afterwards, as the privilege screen does.
		mTxtHeadTitle = (TextView) findViewById(R.id.head_txt_title);
		super.findViews();
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		//返回事件
		case R.id.head_img_back:
			finish();
			break;
		//中心事件
		case R.id.head_img_center:
			// The popup and the header layout are created on the first tap and reused on later
			// taps. The popup drops down under the header.
			if(mPersonCenter == null){
				mPersonCenter = new PersonCenterPopwindow(this);
				mLlyHead = (RelativeLayout) findViewById(R.id.view_head_rly);
			}
			mPersonCenter.showAsDropDown(mLlyHead);
			break;

		default:
			break;
		}
	}

}
