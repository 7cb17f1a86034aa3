/*
 * Shows "pushed to N helpers", with N rising in random steps every half second up to mIntMaxNum,
 * then closes itself. A worker thread started in findViews raises the count and posts message 0 to
 * refresh the text; when it stops it posts message 1, which closes the dialog if it is still open.
 * Every dismissal, whether from either button or automatic, broadcasts a map update before the
 * dialog closes.
 */
package com.bririvo.quickhelpclient.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bririvo.quickhelpclient.MapMasterFragment;
import com.bririvo.quickhelpclient.R;
import com.example.baseprojct.interf.IUiUtile;

/**
 * 点击发布订单后调用的dialog
 * 
 */
public class DialogOrderResult extends Dialog implements View.OnClickListener, IUiUtile
{

	private TextView mTxtHint;
	private Button mBtnSure;
	private Button mBtnCancel;
	private int mIntNowPeopleNum;
	/**
	 * Volatile because the main thread clears it in dismiss and the counter thread reads it on
	 * every loop pass.
	 */
	private volatile boolean mBlnIsChange = true;
	private int mIntMaxNum = 30;
	private String mStrHint = "快帮已帮你推送了%d个小能人...";
	private Context mContext;

	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(final Message msg)
		{
			switch (msg.what)
			{
			case 0:
				// Caps the count after the last step; for example 29 + 3 = 32 is shown as 30.
				if (mIntNowPeopleNum > mIntMaxNum)
				{
					mIntNowPeopleNum = mIntMaxNum;
				}
				mTxtHint.setText(String.format(mStrHint, mIntNowPeopleNum));
				break;
			default:
				// A dialog the user already closed is not closed (and announced) again.
				if (mBlnIsChange)
					dismiss();
				break;
			}
		}

	};

	/**
	 * setContentView must run before findViews, and findViews starts the counter thread as soon as
	 * the dialog is constructed.
	 */
	public DialogOrderResult(Context context, int theme)
	{
		super(context, theme);
		mContext = context;
		setContentView(R.layout.dialog_order_result);
		initObject();
		findViews();
		setListener();
	}

	public DialogOrderResult(Context context)
	{
		this(context, R.style.CustomDialogStyle);

	}

	@Override
	public void dismiss()
	{
		// 发送广播通知界面主地图更新
		Intent intent = new Intent(MapMasterFragment.BROADT_CAST_MAP);
		intent.putExtra(MapMasterFragment.MAP_MANAGER_SHOW_MAP, true);
		intent.putExtra("type", MapMasterFragment.MAP_MANAGER_TYPE_SHOW_MAP);
		// 发送广播
		mContext.sendBroadcast(intent);

		// 停止计数线程
		mBlnIsChange = false;
		super.dismiss();
	}

	@Override
	public void onClick(View v)
	{
		dismiss();
	}

	@Override
	public void initObject()
	{

	}

	@Override
	public void findViews()
	{
		mTxtHint = (TextView) findViewById(R.id.dialog_order_txt_hint);
		mBtnSure = (Button) findViewById(R.id.dialog_order_btn_sure);
		mBtnCancel = (Button) findViewById(R.id.dialog_order_btn_cancel);
		// Shows the starting value, 0, before the first step.
		mTxtHint.setText(String.format(mStrHint, mIntNowPeopleNum));
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					while (mBlnIsChange && mIntNowPeopleNum < mIntMaxNum)
					{
						sleep(500);
						// Math.random()*3+1 lies in [1, 4), and the compound assignment truncates
						// it to int, so each step adds 1, 2 or 3.
						mIntNowPeopleNum += Math.random() * 3 + 1;
						mHandler.sendEmptyMessage(0);
					}
					// Sent both when the cap is reached and when dismiss has stopped the loop; the
					// mBlnIsChange check in the handler keeps the second case from dismissing
					// again.
					mHandler.sendEmptyMessage(1);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

		}.start();

	}

	@Override
	public void setListener()
	{
		mBtnSure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}
}
