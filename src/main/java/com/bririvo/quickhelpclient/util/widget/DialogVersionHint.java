/*
 * Plain Dialog that implements the IUiUtile hooks with empty bodies; its constructor calls none of
 * them and sets no content view or version.
 */
package com.bririvo.quickhelpclient.util.widget;

import android.app.Dialog;
import android.content.Context;

import com.example.baseprojct.interf.IUiUtile;

// 版本升级对话框
public class DialogVersionHint extends Dialog implements IUiUtile
{

	private String mStrVersion;

	public DialogVersionHint(Context context)
	{
		super(context);
	}

	@Override
	public void initObject()
	{

	}

	@Override
	public void findViews()
	{

	}

	@Override
	public void setListener()
	{

	}
}
