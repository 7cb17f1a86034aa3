/*
 * Dialog that cannot be cancelled and shows an announcement's content and its formatted time; the
 * sure button closes it.
 */
package com.bririvo.quickhelpclient.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bririvo.quickhelpclient.R;
import com.bririvo.quickhelpclient.model.PublicAnnouncement;
import com.example.baseprojct.interf.IUiUtile;
import com.example.baseprojct.util.UtilDate;

public class DialogPublicAnnouncement extends Dialog implements IUiUtile, View.OnClickListener
{
	private TextView mTxtContent;
	private PublicAnnouncement mAnnouncement;
	private TextView mTxtTime;
	private Button mBtnSure;

	public DialogPublicAnnouncement(Context context, PublicAnnouncement data)
	{
		super(context, R.style.CustomDialogStyle);
		setContentView(R.layout.dialog_public_announcement);
		// Must be assigned before findViews, which reads the content and the time from it at once.
		mAnnouncement = data;
		setCancelable(false);
		initObject();
		findViews();
		setListener();
	}

	@Override
	public void initObject()
	{

	}

	@Override
	public void findViews()
	{
		mTxtContent = (TextView) findViewById(R.id.dialog_public_announcement_txt_content);
		mTxtTime = (TextView) findViewById(R.id.dialog_public_announcement_txt_time);
		mBtnSure = (Button) findViewById(R.id.dialog_public_announcement_btn_sure);

		mTxtContent.setText(mAnnouncement.comtent);
		// The stored time string goes through UtilDate.strDateToDate before it is shown.
		mTxtTime.setText(UtilDate.strDateToDate(mAnnouncement.date_time));
	}

	@Override
	public void setListener()
	{
		mBtnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		dismiss();
	}

}
