/*
 * Notice dialog that cannot be cancelled, with a toggle row and a confirm button. Tapping the row
 * flips the selected state of a TextView used as a checkbox; confirming writes the inverse of that
 * state to DUTY_SHOW in shared preferences, calls the caller's listener with the button, and
 * closes the dialog.
 */
package com.bririvo.quickhelpclient.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvo.quickhelpclient.Common;
import com.bririvo.quickhelpclient.R;
import com.bririvo.quickhelpclient.model.StatementDuty;
import com.bririvo.quickhelpclient.util.Constant;
import com.example.baseprojct.interf.IUiUtile;

public class DialogStatementDuty extends Dialog implements IUiUtile, View.OnClickListener
{

	private View.OnClickListener mClick;
	private TextView mCkbIsWarm;
	private Button mBtnSure;
	private RelativeLayout mRlyCkbIsWarm;
	private StatementDuty mData;

	public DialogStatementDuty(Context context, StatementDuty data, View.OnClickListener listener)
	{
		super(context, R.style.CustomDialogStyle);
		setContentView(R.layout.dialog_statement_duty);
		setCancelable(false);
		mClick = listener;
		mData = data;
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
		mCkbIsWarm = (TextView) findViewById(R.id.dialog_duty_ckb_is_warm);
		mBtnSure = (Button) findViewById(R.id.dialog_duty_btn_sure);
		mRlyCkbIsWarm = (RelativeLayout) findViewById(R.id.dialog_duty_rly_is_warm);
	}

	@Override
	public void setListener()
	{
		mBtnSure.setOnClickListener(this);
		mRlyCkbIsWarm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.dialog_duty_rly_is_warm:
			// The selected state of the TextView is the only place the checkbox value is kept.
			mCkbIsWarm.setSelected(!mCkbIsWarm.isSelected());
			break;
		case R.id.dialog_duty_btn_sure:
			boolean checked = mCkbIsWarm.isSelected();
			SharedPreferences.Editor shareEditor = Constant.getShareEditor(getContext());
			// Stored inverted: a selected toggle writes false and an unselected one writes true.
			shareEditor.putBoolean(Common.DUTY_SHOW, !checked);
			// commit() writes synchronously, so the value is saved before the caller's listener
			// runs.
			shareEditor.commit();
			if (mClick != null)
			{
				mClick.onClick(v);
			}
			dismiss();
			break;
		}
	}

}
