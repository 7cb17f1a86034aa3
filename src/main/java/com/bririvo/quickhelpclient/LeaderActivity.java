/*
 * Shows the guide pages before the main screen. onCreate takes the guide list out of Common's
 * one-shot slot and goes straight to the main screen when the list is missing or empty. Otherwise
 * setData builds one image page per entry and starts a thread that asks the handler to advance a
 * page every three seconds. The main screen opens when the timer passes the last page or when the
 * user drags past it. startMain sets mIntMax to -1, which ends the thread loop and stops the
 * handler from opening the main screen again.
 */
package com.bririvo.quickhelpclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bririvo.quickhelpclient.model.Leader;
import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.widget.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * @purpose 引导页
 */
public class LeaderActivity extends AbstractActivity {

	/** =========== 用于接收到页面 ============== */
	/** ViewPager对象 */
	private ViewPager mViewPager;

	/** =========== 需要的适配器 ============== */
	private ViewPagerAdapter mViewPagerAdapter;
	private List<View> mListViews;

	// 当前页的下标与页数
	private Integer mIntNowIndex = 0;
	/**
	 * Page count, or -1 once the screen is leaving; both the timer thread and the handler check
	 * it.
	 */
	private int mIntMax;

	// 运行线程的时间
	public static final int RUN_SLEEP_TIME = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_leader);

		// -------------- 获取引导页 --------------
		List<Leader> obj = (List<Leader>) Common.getValue();

		if (obj != null && obj.size() > 0) {

			setData(obj);

		} else
			startMain();

	}

	/**
	 * 初始化 对象
	 */
	public void initObject() {
		super.initObject();

		mListViews = new LinkedList<View>();
		mViewPagerAdapter = new ViewPagerAdapter(mListViews);

	}

	/**
	 * 获取相应的控件
	 */
	public void findViews() {
		super.findViews();

		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		mViewPager.setAdapter(mViewPagerAdapter);

	}

	/**
	 * 设置相应的监听器
	 */
	public void setListener() {
		super.setListener();

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// True after a drag with no settling since then; reaching idle while it is set means
			// the drag could not move the pager.
			boolean isEnd;

			@Override
			public void onPageSelected(int arg0) {
				mIntNowIndex = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

				// On the last page, a drag toward a next page cannot move, so the state goes from
				// dragging straight to idle; isEnd stays true, the index is mIntMax - 1, and the
				// main screen opens. A drag that settles clears isEnd first.
				UtilLog.log("page", arg0 + "");

				// arg0当前值 ==1 拖动 ==2 自动滑动 ==0 停止

				if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
					isEnd = true;
				} else if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
					isEnd = false;
				} else {

					// arg0 ==0 代表结束
					if (isEnd) {

						// 判断位置
						if (mIntNowIndex >= mIntMax - 1) {
							// 启动主页面
							startMain();
						}
					}
				}

				if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
					isEnd = true;
				} else if (arg0 != ViewPager.SCROLL_STATE_IDLE) {
					isEnd = false;
				}

			}
		});

	}

	private void setData(List<Leader> obj) {

		// Relies on initObject and findViews having created the list and the adapter.
		mIntMax = obj.size();

		List<View> listViews = new ArrayList<View>();

		for (int i = 0; i < obj.size(); i++) {
			// 获取对应的布局 图片防止在上面
			ImageView img = (ImageView) View.inflate(this,
					R.layout.view_big_img, null);

			img.setBackgroundColor(getResources().getColor(R.color.color_null));
			// 设置过渡的时候显示的图片

			// 然后通过异步加载对应的图片即可
			Common.loadImg(obj.get(i).courseImg, img);

			listViews.add(img);
		}

		// 添加对应的值
		mListViews.clear();
		mListViews.addAll(listViews);

		mViewPagerAdapter.notifyDataSetChanged();

		// 开启线程，三秒切换效果
		new Thread() {

			@Override
			public void run() {

				while (true) {

					// The loop ends once mIntMax becomes -1, since the index is never negative; a
					// message sent after the last sleep is dropped by the handler's -1 check.
					if (mIntNowIndex <= mIntMax) {

						try {
							// sleep一下
							sleep(RUN_SLEEP_TIME);

							mHandler.sendEmptyMessage(0);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else
						break;
				}
			}
		}.start();

	}

	// ---------- 添加页面切换事件 ----------------
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 给各值加锁防止数据不同步
			// 如果 now 要获取锁，代表最后一个now+1
			synchronized (mIntNowIndex) {
				// Each tick moves one page: with 3 pages the index goes from 0 to 1, then to 2,
				// and on the third tick reaches 3 and opens the main screen, unless mIntMax is
				// already -1.
				if (++mIntNowIndex < mIntMax) {
					mViewPager.setCurrentItem(mIntNowIndex);
				} else if (mIntNowIndex >= mIntMax) {
					if (mIntMax != -1)
						startMain();

				}

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the guide (back) ends the page thread, and the handler starts no main screen.
		mIntMax = -1;
	}

	private void startMain() {

		// 启动该页面
		startActivity(new Intent(this, MainFragmentActivity.class));

		mIntMax = -1;

		finish();

	}

}
