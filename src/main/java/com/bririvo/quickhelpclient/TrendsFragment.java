/*
 * Shows life news items in a pull-to-refresh list and opens a detail screen when an item is
 * tapped. initObject builds the backing list, the adapter and one reusable list request, and
 * findViews binds them to the list view. setListener registers a count loader and a page loader,
 * then triggers the first refresh. Both loaders return either data or a message string instead of
 * throwing. The static helpers fetch unread counts and are meant for worker threads.
 */
package com.bririvo.quickhelpclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bririvo.quickhelpclient.model.Trends;
import com.bririvo.quickhelpclient.util.AbstractFragment;
import com.bririvo.quickhelpclient.util.Constant;
import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilDate;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilThread;
import com.example.baseprojct.widget.ListViewUpglideRefresh;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;

/**
 * 生活动态（主界面第三个标签）
 */
public class TrendsFragment extends AbstractFragment {

	private ListViewUpglideRefresh mListView;
	private AdapterNoType<Trends> mAdapter;
	/**
	 * The adapter and dropDownloading get this same list instance, so pages loaded by the list
	 * view fill what the adapter shows.
	 */
	private List<Trends> mList;
	/**
	 * One request object is reused for every page; its parameters are cleared before each load.
	 */
	private HttpKit mHttpList;
	private String mStrCountUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState, R.layout.activity_trends);
	}

	@Override
	public void initObject() {
		super.initObject();
		mList = new LinkedList<Trends>();
		mAdapter = new AdapterNoType<Trends>(mList, mContext, ItemTrends.class, R.layout.item_trends);
		mHttpList = HttpKit.get(getString(R.string.http_trends_list));
		mStrCountUrl = getString(R.string.http_trends_count);
	}

	@Override
	public void findViews() {
		super.findViews();
		mListView = (ListViewUpglideRefresh) mView.findViewById(R.id.trends_ltv_trends);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int clickPosition, long id) {
				// 列表头部占一个位置
				int position = clickPosition - 1;
				if (position >= 0 && position < mList.size()) {
					Trends trends = mList.get(position);
					readTrends(trends.TrendsID);
					// The item is handed over through Common, not as an intent extra, so it has to
					// be stored before startActivity.
					Common.putValue("trendsDetail", trends);
					startActivity(new Intent(mContext, TrendsDetailActivity.class));
				}
			}
		});
	}

	@Override
	public void setListener() {
		super.setListener();
		mListView.pullDowntorefresh(new ListViewUpglideRefresh.LoadingData() {

			@Override
			public Object loading() {
				// Starts as the failure message so any exception returns it. A count of 0 becomes
				// the no-data text; otherwise the Integer count is returned.
				Object mType = "统计生活动态失败";
				try {
					int mCount = UtilJson.getCount(HttpKit.get(mStrCountUrl).requestService());
					mType = mCount == 0 ? "没有数据" : mCount;
				} catch (Exception e) {
				}
				return mType;
			}
		});

		mListView.dropDownloading(0, mList, new ListViewUpglideRefresh.DropDown() {

			@Override
			public Object loading(int page, int pageSize) {
				// Clearing first means only this page's number and size are sent.
				mHttpList.clear();
				mHttpList.putParmater(Constant.PAGE, page);
				mHttpList.putParmater(Constant.PAGE_SIZE, pageSize);
				Object mType = "下载生活动态失败";
				try {
					String mStr = mHttpList.requestService();
					mType = UtilJson.getArrayModel(mStr, new TypeToken<List<Trends>>() {}.getType());
				} catch (Exception e) {
				}
				return mType;
			}
		});
		// Triggers the first load as soon as both loaders are registered.
		mListView.enterRefreshIng();
	}

	/**
	 * 标记为已读（只在有用户时），结果不处理
	 */
	private void readTrends(int id) {
		String phone = Common.getUserPhone();
		if (phone != null) {
			HttpKit http = HttpKit.get(getString(R.string.http_trends_read));
			http.putParmater("TrendsID", id);
			http.putParmater("userphone", phone);
			// Runs on a background thread with no callback, so the result and any failure are
			// ignored.
			UtilThread.openThread(http, null);
		}
	}

	/**
	 * 未读动态数量；在工作线程调用。没有用户或失败时为 0
	 */
	public static int downNotRead(String phone, String url) {
		if (phone == null)
			return 0;
		HttpKit http = HttpKit.get(url);
		http.putParmater("userphone", phone);
		try {
			return UtilJson.getCount(http.requestService());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 有变更而未查看的订单数量；在工作线程调用
	 */
	public static int downOrderNotRead(String phone, String url) {
		// Builds the same request as downNotRead; only the URL differs.
		return downNotRead(phone, url);
	}

	/**
	 * 动态的一行：标题和时间
	 */
	public static class ItemTrends extends AbstractItem<Trends> {
		private TextView mTxtTitle;
		private TextView mTxtTime;

		@Override
		public void findView(View view) {
			mTxtTitle = (TextView) view.findViewById(R.id.item_trends_txt_title);
			mTxtTime = (TextView) view.findViewById(R.id.item_trends_txt_publish_time);
			// The row layout has an image slot that trends rows never use, so it is hidden once
			// per view.
			view.findViewById(R.id.item_trends_img).setVisibility(View.GONE);
		}

		@Override
		public void setData(Trends data) {
			mTxtTitle.setText(data.TrendsTitle);
			mTxtTime.setText(UtilDate.strDateToDate(data.lastedtTime));
		}
	}
}
