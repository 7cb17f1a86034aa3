/*
 * Base fragment that inflates its layout once and hands the same view back on later onCreateView
 * calls, and offers toast, loading and dialog helpers. Subclasses call the layout-taking
 * onCreateView overload and override the empty hooks. The first inflation runs initData,
 * initObject, findViews and setListener in that order, while initDataEnd runs on every call.
 * initObject stores the host activity in mContext, which makeToast and the loading dialogs depend
 * on, so it must run before them.
 */
package com.bririvo.quickhelpclient.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.baseprojct.interf.IUiUtile;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilMessage;

public class AbstractFragment extends Fragment implements IUiUtile,View.OnClickListener{
	/**获取到上下文对象值*/
	protected FragmentActivity mContext;
	/**视图存放*/
	protected View mView;
	private Dialog mDialog;
	private Dialog mDialogProgress;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, int layout) {
		UtilLog.log("onCreateView", "onCreateView01");
		/**把传递进来的布局放到视图里面*/
		if (mView==null) {
			mView=inflater.inflate(layout, container, false);
			initData();
			initObject();
			findViews();
			setListener();
			UtilLog.log("onCreateView", "onCreateView02");
		}else {
			// The cached view may still be attached to the old container. It is detached first
			// because a View can have only one parent, and the caller adds it again.
			ViewGroup parent=(ViewGroup) mView.getParent();
			if (parent!=null) {
				parent.removeView(mView);
				UtilLog.log("onCreateView", "removeView");
			}
			UtilLog.log("onCreateView", "onCreateView03");
		}
		initDataEnd();
		UtilLog.log("onCreateView", "onCreateView04");
		super.onCreateView(inflater, container, savedInstanceState);
		return mView;
	}
	@Override
	public void initObject() {
		// Overrides that skip super leave mContext null for the helpers below.
		mContext=getActivity();
	}
	@Override
	public void findViews() {
		
	}
	@Override
	public void setListener() {
		
	}
	@Override
	public void onClick(View v) {
		
	}

	
	public void onResume() {
		super.onResume();
	}
	
	public void initData() {
		
	}
	
	public void initDataEnd() {
		
	}
	
	/**Toast提示<br>
	 * @param tip 提示信息*/
	protected void makeToast(String tip){
		UtilMessage.hintMessage(mContext, tip);
	}
	
	protected void showPublishFailDialog (Context context,String msg){
		AlertDialog.Builder builder=new AlertDialog.Builder(context);  
		builder.setMessage(msg); 
		builder.setTitle("发布失败");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int which) { 
				
				dialog.dismiss(); 
			} 
			});
		builder.create().show();
	}
	/**显示一个正在加载效果*/
	protected void showLoading(){
		// The loading dialog is built once and then reshown, so repeated calls reuse one instance.
		if (mDialog==null) {
			mDialog=UtilMessage.showLoadingDialog(mContext);
		}else {
			mDialog.show();
		}
	}
	
	/**显示一个进度对话框*/
	protected void showProgressLoading(HttpKit httpKit){
		// Each call replaces the reference, so stopLoading dismisses only the latest progress
		// dialog.
		mDialogProgress=UtilMessage.showProgressLoading(mContext, httpKit);
	}
	
	/**关掉正在加载效果以及进度加载效果*/
	protected void stopLoading(){
		if (mDialog!=null) {
			mDialog.dismiss();
		}
		if (mDialogProgress!=null) {
			mDialogProgress.dismiss();
		}
	}
	
	

	
	
}
