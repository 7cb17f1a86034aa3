/*
 * Shows the user's discounts in a paged pull-to-refresh list and opens a detail screen for a
 * tapped entry. initObject builds the backing list, the adapter and a reusable list request.
 * findViews attaches the adapter and the tap handler. setListener registers a count loader and a
 * page loader and then starts the first refresh. A tap first sends a read notice through
 * readPrivilege, then hands the entry to the detail screen.
 */
package com.bririvo.quickhelpclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bririvo.quickhelpclient.adapter.ItemPrivilege;
import com.bririvo.quickhelpclient.model.Privilege;
import com.bririvo.quickhelpclient.util.Constant;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilThread;
import com.example.baseprojct.widget.ListViewUpglideRefresh;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;

public class PrivilegeActivity extends QuickHelpBaseActivity {

	private ListViewUpglideRefresh mListView;
	private AdapterNoType<Privilege> mAdapter;
	private List<Privilege> mList;
	private HttpKit mHttpList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_privilege);
	}

	@Override
	public void initObject() {
		super.initObject();
		mList = new LinkedList<Privilege>();
		mAdapter = new AdapterNoType<Privilege>(mList, this,
				ItemPrivilege.class, R.layout.item_trends);
		mHttpList = HttpKit.get(getString(R.string.http_privilege_list));
	}

	@Override
	public void findViews() {
		super.findViews();
		mListView = (ListViewUpglideRefresh) findViewById(R.id.privilege_ltv_privilege);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are one ahead of mList, so position 1 maps to mList.get(0).
				// Position 0 and positions past the end are ignored.
				int mIntIndex = arg2 - 1;
				if (mIntIndex >= 0 && mIntIndex < mList.size()) {
					Privilege mPrivilege = mList.get(mIntIndex);
					readPrivilege(mPrivilege.privilegeID);
					// The entry reaches the detail screen through Common's value store under
					// "privilegeDetail" and not through intent extras, so it is stored before the
					// activity starts.
					Common.putValue("privilegeDetail", mPrivilege);
					startActivity(new Intent(PrivilegeActivity.this,
							PrivilegeDetailActivity.class));
				}
			}
		});
		mTxtHeadTitle.setText("我的优惠");
	}

	@Override
	public void setListener() {
		super.setListener();
		mListView.pullDowntorefresh(new ListViewUpglideRefresh.LoadingData() {

			@Override
			public Object loading() {
				HttpKit mHttpCount = HttpKit
						.get(getString(R.string.http_privilege_count));
				// Unlike the message screen, no user phone is sent, and a zero count is returned
				// as the number 0.
				Object mType = "统计我的优惠数据失败";
				try {
					String mStr = mHttpCount.requestService();
					mType = UtilJson.getCount(mStr);
				} catch (Exception e) {
				}
				return mType;
			}
		});
		
		mListView.dropDownloading(0, mList, new ListViewUpglideRefresh.DropDown() {

			@Override
			public Object loading(int mPageNow, int mPageCount) {
				// Clears the previous page's parameters before the page number and size are added
				// again.
				mHttpList.clear();
				mHttpList.putParmater(Constant.PAGE, mPageNow);
				mHttpList.putParmater(Constant.PAGE_SIZE, mPageCount);
				// Returned unchanged if the request or the parse throws; otherwise it is replaced
				// by the parsed page list.
				Object mType = "下载我的优惠数据失败";
				try {
					String mStr = mHttpList.requestService();
					mType = UtilJson.getArrayModel(mStr,
							new TypeToken<List<Privilege>>() {}.getType());
				} catch (Exception e) {
				}
				return mType;
			}
		});
		mListView.enterRefreshIng();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	private void readPrivilege(int mIntId) {
		String mStrPhone = Common.getUserPhone();
		// No read notice is sent without a stored phone. With a null callback, the request's
		// result is ignored.
		if (mStrPhone != null) {
			HttpKit mHttpRead = HttpKit
					.get(getString(R.string.http_privilege_read));
			mHttpRead.putParmater("msgid", mIntId);
			mHttpRead.putParmater("userphone", mStrPhone);
			UtilThread.openThread(mHttpRead, null);
		}
	}
}
