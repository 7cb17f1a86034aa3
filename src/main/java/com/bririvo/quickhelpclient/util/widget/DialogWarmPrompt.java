/*
 * Tip dialog that cannot be cancelled, with a toggleable "don't remind" box and a confirm button.
 * The constructor sets the layout first, then calls initObject, findViews and setListener in that
 * order. On confirm it saves to shared preferences whether the tip should still show, calls the
 * caller's listener with the button view and then dismisses.
 */
package com.bririvo.quickhelpclient.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.quickhelpclient.Common;
import com.bririvo.quickhelpclient.R;
import com.bririvo.quickhelpclient.util.Constant;
import com.example.baseprojct.interf.IUiUtile;

/**
 * 温馨提示；选了"不再提示"后不再显示，确定后交给下一个对话框
 */
public class DialogWarmPrompt extends Dialog implements IUiUtile, View.OnClickListener
{

	private View.OnClickListener mClick;
	private TextView mCkbIsWarm;
	private TextView mTxtHint;
	private Button mBtnSure;
	private LinearLayout mLlyIsWarm;
	private String mStrHint;

	public DialogWarmPrompt(Context context, String hint, View.OnClickListener listener)
	{
		super(context, R.style.CustomDialogStyle);
		setContentView(R.layout.dialog_warm_prompt);
		// Back presses cannot close the dialog, so the only way out is confirm, which always saves
		// the choice.
		setCancelable(false);
		mClick = listener;
		mStrHint = hint;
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
		mCkbIsWarm = (TextView) findViewById(R.id.dialog_warm_prompt_ckb_is_warm);
		mTxtHint = (TextView) findViewById(R.id.dialog_warm_prompt_txt_hint);
		mBtnSure = (Button) findViewById(R.id.dialog_war_prompt_btn_sure);
		mLlyIsWarm = (LinearLayout) findViewById(R.id.dialog_warm_lly);
		// 空的提示用布局里默认的文字
		if (mStrHint != null && mStrHint.length() != 0)
		{
			mTxtHint.setText(mStrHint);
		}
	}

	@Override
	public void setListener()
	{
		mBtnSure.setOnClickListener(this);
		mLlyIsWarm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.dialog_warm_lly:
			// The box is a plain TextView whose selected state stands for checked; tapping
			// anywhere in the row flips it.
			mCkbIsWarm.setSelected(!mCkbIsWarm.isSelected());
			break;
		case R.id.dialog_war_prompt_btn_sure:
			boolean checked = mCkbIsWarm.isSelected();
			SharedPreferences.Editor shareEditor = Constant.getShareEditor(getContext());
			// The value is stored inverted: a checked "don't remind" box writes false for
			// WARM_SHOW.
			shareEditor.putBoolean(Common.WARM_SHOW, !checked);
			// commit runs before the listener is called, so the listener sees the saved value.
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
