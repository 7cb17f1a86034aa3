/*
 * Dialog with a caller-supplied layout, which must contain the dialog_two_choice sure and cancel
 * ids. By default cancel closes the dialog and sure does nothing until setSureListener is called.
 */
package com.bririvo.quickhelpclient.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bririvo.quickhelpclient.R;
import com.example.baseprojct.interf.IUiUtile;

public class DialogTwoChoice extends Dialog implements IUiUtile, View.OnClickListener
{

	private TextView mTxtSure;
	private TextView mTxtCancel;

	public DialogTwoChoice(Context context, int layout)
	{
		this(context, layout, R.style.CustomDialogStyle);
	}

	public DialogTwoChoice(Context context, int layout, int theme)
	{
		super(context, theme);
		setContentView(layout);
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
		mTxtSure = (TextView) findViewById(R.id.dialog_two_choice_txt_sure);
		mTxtCancel = (TextView) findViewById(R.id.dialog_two_choice_txt_cancel);
	}

	@Override
	public void setListener()
	{
		// Only cancel gets the default dismissal; the sure text has no listener at this point.
		mTxtCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		dismiss();
	}

	public void setSureListener(View.OnClickListener onClickListener)
	{
		mTxtSure.setOnClickListener(onClickListener);
	}

	public void setCancelListener(View.OnClickListener onClickListener)
	{
		// Replaces the default dismissal, so a listener that wants the dialog closed has to call
		// dismiss itself.
		mTxtCancel.setOnClickListener(onClickListener);
	}
}
