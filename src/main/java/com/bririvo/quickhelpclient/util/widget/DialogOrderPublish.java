/*
 * Dialog that cannot be cancelled, built from the order-publish layout, which reports every
 * dismissal to an optional click listener.
 */
package com.bririvo.quickhelpclient.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.bririvo.quickhelpclient.R;

/**
 * 点击发布订单调出的dialog
 */
public class DialogOrderPublish extends Dialog
{
	private View.OnClickListener mOnclick;

	public DialogOrderPublish(Context context)
	{
		super(context, R.style.CustomDialogStyle);
		setContentView(R.layout.dialog_order_publish);
		setCancelable(false);
	}

	public void setmOnclick(View.OnClickListener mOnclick)
	{
		this.mOnclick = mOnclick;
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		if (mOnclick != null)
		{
			// The view argument is null, so the listener must not rely on it.
			mOnclick.onClick(null);
		}

	}

}
