/*
 * Shows the masters who responded to one order and lets a client or merchant pick one, cancel the
 * order or refresh it. initObject reads the signed-in user and the order ID from Common and builds
 * the list request, whose endpoint and parameters depend on whether the user is a client or a
 * merchant. setListener gives the list a pull-down loader that runs that request and caches the
 * parsed masters in mListMaster, and a page loader that hands that cache back. Tapping a row's
 * choice box stores it in mPreChoice, which choiceMaster later posts; cancel and refresh broadcast
 * to OrderFormFragment on success and then close the screen.
 */
package com.bririvo.quickhelpclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bririvo.quickhelpclient.adapter.ItemMasterRespond;
import com.bririvo.quickhelpclient.model.ClienUser;
import com.bririvo.quickhelpclient.model.MasterRespond;
import com.bririvo.quickhelpclient.util.Constant;
import com.bririvo.quickhelpclient.util.widget.DialogTwoChoice;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilSystem;
import com.example.baseprojct.util.UtilThread;
import com.example.baseprojct.widget.ListViewUpglideRefresh;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MasterRespondActivity extends QuickHelpBaseActivity {
	private List< MasterRespond > mList;
	private ListViewUpglideRefresh mListView;
	/**
	 * Result of the last pull-down request; it stays null until a response parses, and then both
	 * loaders return a no-data message instead of a list.
	 */
	private List< MasterRespond > mListMaster;
	private AdapterNoType< MasterRespond > mAdapter;
	private int mSubscribeID;
	ClienUser user;
	private HttpKit mHttpList;
	HttpKit post;
	/**
	 * The master currently marked chosen; choiceFirst clears the previous one's isChoice before
	 * setting the new one's, so at most one row carries the flag.
	 */
	private MasterRespond mPreChoice;
	private String mUserPhone;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState, R.layout.activity_master_respond );
	}

	@Override
	public void initObject() {
		super.initObject();
		mList = new ArrayList< MasterRespond >();
		mAdapter = new AdapterNoType< MasterRespond >( mList, this,
				ItemMasterRespond.class, R.layout.item_master_respond );
		user = (ClienUser)Common.getValue(Common.USER_MODEL);
		// The unkeyed value in Common is taken as the order ID; a null here throws on unboxing
		// into int.
		mSubscribeID = (Integer)Common.getValue();
		mUserPhone = Constant.getShare( this ).getString( Common.USER_PHONE, null );
		// Clients are identified by the phone kept in shared preferences, merchants by their
		// clientID; both requests carry the order ID.
		if (user.IsMerchant==ClienUser.CLIENT_TYPE_USER) {//用户
			mHttpList = HttpKit.post( getString( R.string.http_subscribe_master_respond ) );
			mHttpList.putParmater( "subscribeID", mSubscribeID );
			mHttpList.putParmater( "publishUserId", mUserPhone );
		} else {//商家
			mHttpList = HttpKit.post( getString( R.string.http_subscribe_business_respond ) );
			mHttpList.putParmater( "sendid", user.clientID );//商家ID
			mHttpList.putParmater( "subscribeID", mSubscribeID );//订单ID
		}
	}

	@Override
	public void findViews() {
		super.findViews();
		mListView = (ListViewUpglideRefresh)findViewById( R.id.master_respond_ltv_master );
		mListView.setAdapter( mAdapter );
	}

	@Override
	public void setListener() {
		super.setListener();
		mListView.pullDowntorefresh( new ListViewUpglideRefresh.LoadingData() {

			@Override
			public Object loading() {
				try {
					// Returns the master count on success, or a message string when parsing yields
					// null or the request throws.
					String result = mHttpList.requestService();
					mListMaster = UtilJson.getArrayModel( result,
							new TypeToken< List< MasterRespond > >() {}
									.getType() );
					return mListMaster == null ? "没有数据" : mListMaster.size();
				} catch (Exception e) {
					return "下载数据异常";
				}
			}
		} );

		// The page loader ignores pageIndex and pageSize and returns the whole list cached by the
		// last pull-down.
		mListView.dropDownloading( 0, mList, new ListViewUpglideRefresh.DropDown() {

			@Override
			public Object loading( int pageIndex, int pageSize ) {
				return mListMaster == null ? "没有数据" : mListMaster;
			}
		} );

		mListView.enterRefreshIng();// 进入刷新状态
	}

	@Override
	public void onClick( View v ) {
		super.onClick( v );
		switch (v.getId()) {
		// Cancel and refresh first show a confirmation dialog; only its sure button runs the
		// action.
		case R.id.order_bottom_txt_cancel://取消
			DialogTwoChoice dialog = new DialogTwoChoice( this,
					R.layout.dialog_two_choice );
			dialog.show();
			dialog.setSureListener( new View.OnClickListener() {

				@Override
				public void onClick( View v ) {
					cancelOrder();
				}
			} );
			break;
		case R.id.order_bottom_txt_refresh://刷新
			DialogTwoChoice dialog2 = new DialogTwoChoice( this,
					R.layout.dialog_two_choice2 );
			dialog2.show();
			dialog2.setSureListener( new View.OnClickListener() {

				@Override
				public void onClick( View v ) {
					refresh();
				}
			} );
			break;
		case R.id.order_bottom_txt_ok://选择好了
			choiceMaster();
			break;

		case R.id.item_master_respond_btn_phone://打电话
		{
			// Each row's phone button carries the master's number as its tag.
			String phone = (String)v.getTag();
			UtilSystem.telPhone( this, phone );
		}
			break;
		case R.id.item_master_respond_txt_choice://选择师傅
			// The choice view's tag is the row's ItemMasterRespond holder, which choiceFirst casts
			// back.
			choiceFirst( v );
			break;
		}
	}

	/**
	 * 选择第一
	 */
	private void choiceFirst( View v ) {
		ItemMasterRespond holder = (ItemMasterRespond)v.getTag();
		// Tapping an already selected box does nothing, so a choice can only move to another row,
		// never be cleared here.
		if ( !holder.mTxtChoice.isSelected() ) {//如果当前的选择框没有选择		
			holder.mTxtChoice.setSelected( true );
			holder.mBtnPhone.setEnabled( true );
			// Selecting unlocks the row's phone button and posts the open-phone request for this
			// ForestallID with no result handler.
			HttpKit http = HttpKit.post( getString( R.string.http_order_open_phone ) );
			http.putParmater( "ForestallID", holder.mMasterRespond.ForestallID );
			UtilThread.openThread( http, null );

			if ( mPreChoice != null ) {
				mPreChoice.isChoice = false;
			}
			mPreChoice = holder.mMasterRespond;
			mPreChoice.isChoice = true;
			// Redraw so every row reflects the moved isChoice flag.
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		UtilLog.log( "arrayModel", user.clientPhone + "------>>>>>" );
		HttpKit mHttpKit;
		// A client cancel identifies the user by clientPhone, a merchant cancel by clientID.
		if (user.IsMerchant==ClienUser.CLIENT_TYPE_USER) {//用户
			mHttpKit = HttpKit.post( getString( R.string.http_order_cancel ) );
			mHttpKit.putParmater( "subscribeID", mSubscribeID );
			mHttpKit.putParmater( "publishUserId", user.clientPhone );//用户ID
		} else {
			mHttpKit = HttpKit.post( getString( R.string.http_order_business_cancel ) );
			mHttpKit.putParmater( "subscribeID", mSubscribeID );
			mHttpKit.putParmater( "sendid", user.clientID );//商家ID
		}
		
		UtilThread.openThread( this, mHttpKit, new UtilThread.HttpResult() {

			@Override
			public void success( String result ) {
				MasterRespondActivity.this.makeToast( UtilJson.getMessage( result ) );
				// The order ID is stored in Common before the delete-order broadcast, so a
				// receiver can read which order to drop.
				Intent intent = new Intent( OrderFormFragment.BROADT_CAST_CHANGE_ORDER );
				intent.putExtra( OrderFormFragment.MANAGER_TYPE, OrderFormFragment.MANAGER_TYPE_DELETE_ORDER );
				Common.putValue( mSubscribeID );
				MasterRespondActivity.this.sendBroadcast( intent );
				MasterRespondActivity.this.finish();
			}

			@Override
			public void fail( String result ) {
				MasterRespondActivity.this.makeToast( result );
			}
		} );
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// Only the order ID is sent; failure shows the error and keeps the screen open.
		HttpKit mHttpKit = HttpKit.post( getString( R.string.http_order_refresh ) );
		mHttpKit.putParmater( "subscribeID", mSubscribeID );
		UtilThread.openThread( this, mHttpKit, new UtilThread.HttpResult() {

			@Override
			public void success( String result ) {
				MasterRespondActivity.this.makeToast( UtilJson.getMessage( result ) );
				Intent intent = new Intent( OrderFormFragment.BROADT_CAST_CHANGE_ORDER );
				intent.putExtra( OrderFormFragment.MANAGER_TYPE, OrderFormFragment.MANAGER_TYPE_REFRESH_ORDER );
				MasterRespondActivity.this.sendBroadcast( intent );
				MasterRespondActivity.this.finish();
			}

			@Override
			public void fail( String result ) {
				MasterRespondActivity.this.makeToast( result );
			}
		} );
	}

	/**
	 * 选择师傅
	 */
	private void choiceMaster() {
		// A single tap on "ok" with nothing chosen only shows a toast and sends nothing.
		if ( mPreChoice == null ) {//还没有选择任何师傅
			this.makeToast( "你还没选择任何师傅" );
		} else {
			// Endpoint and identifying parameter follow the client/merchant split; the order ID
			// and the chosen master's phone and ID are then added to whichever request was built.
			if (user.IsMerchant==ClienUser.CLIENT_TYPE_USER) {//用户操作
				post = HttpKit.post( getString( R.string.http_order_choice_master ) );
				post.putParmater( "publishUserId", mUserPhone );
			}else {//商家操作
				post=HttpKit.post(getString(R.string.http_order_choice_business_master));
				post.putParmater("sendid",user.clientID );
			}
			UtilLog.log( "arrayModel", mUserPhone + "===" + mSubscribeID + "--"
					+ mPreChoice.masterPhone + "==" + mPreChoice.masterID );
			post.putParmater( "subscribeID", mSubscribeID );
			// toString throws if the chosen master has no phone.
			post.putParmater( "Masterphone", mPreChoice.masterPhone.toString() );
			post.putParmater( "MasterID", mPreChoice.masterID );
			UtilThread.openThread( this, post, new UtilThread.HttpResult() {

				@Override
				public void success( String result ) {
					MasterRespondActivity.this.makeToast( UtilJson.getMessage( result ) );
					MasterRespondActivity.this.finish();
				}

				@Override
				public void fail( String result ) {
					MasterRespondActivity.this.makeToast( result );
				}
			} );
		}
	}
}
