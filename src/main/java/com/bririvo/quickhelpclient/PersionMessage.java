/*
 * Shows the user's messages in a paged pull-to-refresh list and marks each downloaded page as read
 * on the server. initObject builds the backing list, the adapter and the list request, then
 * broadcasts to the main screen. findViews attaches the adapter. setListener registers a count
 * loader and a page loader with the list view, then starts the first refresh. Each page load
 * reuses one HttpKit, resets its parameters, parses the reply and passes the page to readMessages,
 * which sends all the page's IDs in one request.
 */
package com.bririvo.quickhelpclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bririvo.quickhelpclient.adapter.ItemMessage;
import com.bririvo.quickhelpclient.model.ClientMessage;
import com.bririvo.quickhelpclient.util.Constant;
import com.bririvo.quickhelpclient.util.widget.PersonCenterPopwindow;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.widget.ListViewUpglideRefresh;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;

public class PersionMessage extends QuickHelpBaseActivity {

	private ListViewUpglideRefresh mListView;
	private AdapterNoType<ClientMessage> mAdapter;
	private List<ClientMessage> mList;
	private HttpKit mHttpList;

	public static String message_string = "PERSIONMESSAGE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_privilege);
	}

	@Override
	public void initObject() {
		super.initObject();
		mList = new LinkedList<ClientMessage>();
		mAdapter = new AdapterNoType<ClientMessage>(mList, this, ItemMessage.class,
				R.layout.item_message);
		// Built once and reused for every page; the page loader clears and refills its parameters
		// on each call.
		mHttpList = HttpKit.get(getString(R.string.http_message_list));

		// Broadcast to the main screen, carrying PersonCenterPopwindow.personcenter under "type",
		// the key its receiver reads (no case there matches a menu entry).
		Intent mIntent3 = new Intent(MainFragmentActivity.BROADT_CAST_MAIN);
		mIntent3.putExtra("type", PersonCenterPopwindow.personcenter);
		getBaseContext().sendBroadcast(mIntent3);
		
	}

	@Override
	public void findViews() {
		super.findViews();
		mListView = (ListViewUpglideRefresh) findViewById(R.id.privilege_ltv_privilege);
		mListView.setAdapter(mAdapter);
		mTxtHeadTitle.setText("我的消息");
	}

	@Override
	public void setListener() {
		super.setListener();
		mListView.pullDowntorefresh(new ListViewUpglideRefresh.LoadingData() {

			@Override
			public Object loading() {
				// 统计我的消息数量
				HttpKit mHttpCount = HttpKit
						.get(getString(R.string.http_message_count));
				mHttpCount.putParmater("userphone", Common.getUserPhone());
				// Starts as the failure text, so any exception from the request or the parse
				// returns it unchanged.
				Object mType = "统计我的消息失败";
				try {
					String mStr = mHttpCount.requestService();
					int mCount = UtilJson.getCount(mStr);
					// A zero count is returned as the "没有数据" text instead of the number; any other
					// count, such as 3, is returned as an Integer.
					if (mCount == 0)
						mType = "没有数据";
					else
						mType = mCount;
				} catch (Exception e) {
				}
				return mType;
			}
		});

		mListView.dropDownloading(0, mList, new ListViewUpglideRefresh.DropDown() {

			@Override
			public Object loading(int mPageNow, int mPageCount) {
				// Holds the parsed page on success, or the failure text when any step in the try
				// throws.
				Object mObject;
				// Drops the previous page's parameters before the user, page and page size are
				// added again.
				mHttpList.clear();
				mHttpList.putParmater("userphone", Common.getUserPhone());
				mHttpList.putParmater(Constant.PAGE, mPageNow);
				mHttpList.putParmater(Constant.PAGE_SIZE, mPageCount);
				try {
					String mStr = mHttpList.requestService();
					mObject = UtilJson.getArrayModel(mStr,
							new TypeToken<List<ClientMessage>>() {}.getType());
					List<ClientMessage> mListPage = (List<ClientMessage>) mObject;
					// Runs synchronously on the loader's thread. A null parse result makes
					// readMessages' loop throw, and the page then reports the failure text.
					readMessages(mListPage);

				} catch (Exception e) {
					mObject = "下载我的消息失败";
				}
				return mObject;
			}
		});
		// Called after both loaders are registered, so the first load can use them.
		mListView.enterRefreshIng();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * 读过的消息修改为已读状态
	 * 
	 * @param clienMessages
	 */
	private void readMessages(List<ClientMessage> clienMessages) {
		// Joins the IDs with commas and trims the trailing one, e.g. IDs 7 and 9 give "7,9".
		StringBuffer mBuffer = new StringBuffer();
		for (ClientMessage mClientMessage : clienMessages) {
			mBuffer.append(mClientMessage.MessageID);
			mBuffer.append(',');
		}
		// On an empty page nothing is trimmed, and the request is still sent with an empty
		// MessageID.
		if (mBuffer.length() > 0) {
			mBuffer.deleteCharAt(mBuffer.length() - 1);
		}
		HttpKit mKit = HttpKit.get(getString(R.string.http_message_read));
		mKit.putParmater("MessageID", mBuffer.toString());
		try {
			mKit.requestService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
