/*
 * Bottom dialog offering three choices: pick from the gallery, take a photo, or cancel. It shows
 * itself and wires its buttons inside the constructor. The constructor that was used decides the
 * host: the Context constructor sets activity, the Fragment constructor sets fragment, and onClick
 * starts the gallery activity or the camera capture from whichever host is set, checking for a
 * null activity.
 */
package com.bririvo.quickhelpclient.util.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.bririvo.quickhelpclient.Common;
import com.bririvo.quickhelpclient.R;
import com.bririvo.quickhelpclient.TakePhotoActivity;
import com.bririvo.quickhelpclient.util.ImagSelect;
import com.example.baseprojct.interf.IUiUtile;

import java.io.File;

public class DialogImgSelect extends AlertDialog implements IUiUtile, View.OnClickListener
{

	private Window mWindow;
	private Button mBtnCancel;
	private Button mBtnTakePicture;
	private Button mBtnSelectPhoto;
	private Fragment fragment;
	private Activity activity;
	private File file;

	public DialogImgSelect(Context context)
	{
		// this(context, 0) shows the dialog and wires the buttons before activity is assigned. The
		// cast fails if the context is not an Activity.
		this(context, 0);
		activity = (Activity) context;

	}

	public DialogImgSelect(Fragment fragment)
	{
		this(fragment.getActivity(), 0);
		this.fragment = fragment;
	}

	public DialogImgSelect(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		// This constructor neither shows the dialog nor sets the layout, so the buttons stay null.
		super(context, cancelable, cancelListener);
	}

	public DialogImgSelect(Context context, int theme)
	{
		super(context, theme);
		// show() comes first so that the window exists and the custom layout set on it is the one
		// displayed.
		show();
		mWindow = getWindow();
		mWindow.setContentView(R.layout.view_dialog_select_img);
		mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
		mBtnCancel = (Button) mWindow.findViewById(R.id.select_btn_cancel);
		mBtnSelectPhoto = (Button) mWindow.findViewById(R.id.select_btn_gallery);
		mBtnTakePicture = (Button) mWindow.findViewById(R.id.select_btn_shot);
	}

	@Override
	public void setListener()
	{
		mBtnCancel.setOnClickListener(this);
		mBtnTakePicture.setOnClickListener(this);
		mBtnSelectPhoto.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 相册
		case R.id.select_btn_gallery:
			// Stores the fragment under "fragment" for the photo screen to use; the value is null
			// when the dialog was built from an activity.
			Common.putValue("fragment", fragment);
			if (activity == null)
			{
				// Request code 0 for both hosts, so the result comes back to onActivityResult of
				// the host that started it.
				fragment.startActivityForResult(new Intent(fragment.getActivity(), TakePhotoActivity.class), 0);
			} else
			{
				activity.startActivityForResult(new Intent(activity, TakePhotoActivity.class), 0);
			}
			dismiss();
			break;
		// 取消即关闭本对话框
		case R.id.select_btn_cancel:
			dismiss();
			break;
		// 拍照
		default:
			if (activity == null)
			{
				ImagSelect.IMG_TAKE_PICTURE(fragment);
			} else
			{
				ImagSelect.IMG_TAKE_PICTURE(activity);
			}
			dismiss();
			break;
		}
	}

	public File getFile()
	{
		return file;
	}

}
