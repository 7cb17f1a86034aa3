/*
 * Adds pull-to-refresh and page-by-page loading to a ListView. Releasing a downward drag past the
 * header's height calls enterRefreshIng, which asks LoadingData for the total on a worker thread
 * and then loads the first page through DropDown. Reaching the footer loads further pages until
 * the list holds the total. Results come back through the main-thread Handler, and a generation
 * counter drops results from a refresh that a newer one has replaced.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.baseproject.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 下拉刷新、滑到底部加载下一页的 ListView。
 * 刷新时 LoadingData.loading() 返回总条数（Integer）或提示（String）；
 * 之后 DropDown.loading(page, pageSize) 逐页返回 List 或提示（String）。
 * 列表的第 0 个位置是头部。
 */
public class ListViewUpglideRefresh extends ListView implements AbsListView.OnScrollListener {
	/** 每页条数 */
	private static final int PAGE_SIZE = 10;

	/**
	 * NORMAL hides the header, PULL shows a drag shorter than the header, RELEASE a drag past it,
	 * and REFRESHING a load in progress.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private View mHeader;
	private ImageView mImgPull;
	private ProgressBar mProgress;
	private TextView mTxtHint;
	private TextView mTxtLastUpdate;
	private int mIntHeaderHeight;
	private TextView mTxtBottom;

	private BaseAdapter mAdapter;
	private LoadingData mLoadingData;
	private DropDown mDropDown;
	@SuppressWarnings("rawtypes")
	private List mList;
	private int mIntFirstPage;
	private int mIntPage;
	/** 总条数（含调用者插入的分组行） */
	private volatile int mIntMax;

	private int mIntState = STATE_NORMAL;
	/** 每次刷新加一，旧的结果不再使用 */
	private int mIntGeneration;
	/** 正在加载分页的那次刷新，-1 为没有在加载 */
	private int mIntPageLoading = -1;
	private float mFloStartY = -1;

	public ListViewUpglideRefresh(Context context) {
		super(context);
		init(context);
	}

	public ListViewUpglideRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeader = View.inflate(context, R.layout.view_refresh_list_header, null);
		mImgPull = (ImageView) mHeader.findViewById(R.id.refresh_list_header_img_pull_down);
		mProgress = (ProgressBar) mHeader.findViewById(R.id.refresh_list_header_progressbar);
		mTxtHint = (TextView) mHeader.findViewById(R.id.refresh_list_header_txt_hint);
		mTxtLastUpdate = (TextView) mHeader.findViewById(R.id.refresh_list_header_txt_last_update);
		// Measuring with unspecified sizes gives the header's natural height before any layout; a
		// top padding of minus that height hides it.
		mHeader.measure(0, 0);
		mIntHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderPadding(-mIntHeaderHeight);
		addHeaderView(mHeader, null, false);

		View bottom = View.inflate(context, R.layout.view_frefresh_list_bottom, null);
		mTxtBottom = (TextView) bottom.findViewById(R.id.refresh_list_bottom_txt_hint);
		addFooterView(bottom, null, false);
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must be a BaseAdapter; it is kept so notifyDataSetChanged can be called
		// after each load.
		mAdapter = (BaseAdapter) adapter;
	}

	/** 设置刷新时取总数的方法 */
	public void pullDowntorefresh(LoadingData loadingData) {
		mLoadingData = loadingData;
	}

	/** 设置分页加载：起始页、存放数据的列表、取一页的方法 */
	@SuppressWarnings("rawtypes")
	public void dropDownloading(int firstPage, List list, DropDown dropDown) {
		mIntFirstPage = firstPage;
		mList = list;
		mDropDown = dropDown;
	}

	/** 修改总条数（可在子线程调用） */
	public void changeMaxPage(int max) {
		mIntMax = max;
	}

	/** 进入刷新状态：重新取总数并从第一页加载 */
	public void enterRefreshIng() {
		if (mLoadingData == null) {
			return;
		}
		final int generation = ++mIntGeneration;
		setState(STATE_REFRESHING);
		setHeaderPadding(0);
		mTxtBottom.setText("正在加载...");
		new Thread() {
			@Override
			public void run() {
				final Object result = mLoadingData.loading();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (generation != mIntGeneration) {
							return;
						}
						setState(STATE_NORMAL);
						setHeaderPadding(-mIntHeaderHeight);
						mTxtLastUpdate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
						mIntPage = mIntFirstPage;
						// A positive Integer starts loading from the first page; anything else
						// empties the list and puts the String, or a default text, in the footer.
						if (result instanceof Integer && (Integer) result > 0) {
							mIntMax = (Integer) result;
							loadPage();
						} else {
							mIntMax = 0;
							mList.clear();
							notifyAdapter();
							mTxtBottom.setText(result instanceof String ? (String) result : "没有数据");
						}
					}
				});
			}
		}.start();
	}

	/** 加载下一页 */
	private void loadPage() {
		// Skips a second request while a page for the current refresh is still loading, since
		// onScroll fires repeatedly at the bottom.
		if (mDropDown == null || mIntPageLoading == mIntGeneration) {
			return;
		}
		final int generation = mIntGeneration;
		final int page = mIntPage;
		mIntPageLoading = generation;
		mTxtBottom.setText("正在加载...");
		new Thread() {
			@Override
			public void run() {
				final Object result = mDropDown.loading(page, PAGE_SIZE);
				mHandler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (generation != mIntGeneration) {
							return;
						}
						mIntPageLoading = -1;
						// The old rows stay on screen until the first page of a refresh arrives
						// and replaces them.
						if (page == mIntFirstPage) {
							mList.clear();
						}
						if (result instanceof List) {
							List<?> data = (List<?>) result;
							mList.addAll(data);
							mIntPage++;
							// 没有更多数据时以现有条数为准
							if (data.isEmpty()) {
								// Example: a total of 25 reported but only 23 rows held gives
								// pages of 10, 10 and 3; the fourth page comes back empty and the
								// total drops to 23.
								mIntMax = mList.size();
							}
							mTxtBottom.setText(mList.size() < mIntMax ? "正在加载..." : "没有更多了");
						} else {
							// On a failed page mIntPage stays the same, so the next scroll to the
							// bottom asks for that page again.
							mTxtBottom.setText(result instanceof String ? (String) result : "加载失败");
						}
						notifyAdapter();
					}
				});
			}
		}.start();
	}

	private void notifyAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * totalItemCount includes header and footer, so the condition holds once the footer is
	 * visible. mIntPage differing from the first page means the first page of this refresh has
	 * loaded, so if that page failed, only a new refresh retries it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滑到底部且还有数据时加载下一页
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && mList != null
				&& mIntState != STATE_REFRESHING && mIntPage != mIntFirstPage && mList.size() < mIntMax) {
			loadPage();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mIntState != STATE_REFRESHING && mLoadingData != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag is tracked only from a point where the header position is visible; a
				// gesture starting lower is captured once the list scrolls up to it.
				mFloStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mFloStartY < 0 && getFirstVisiblePosition() == 0) {
					mFloStartY = ev.getY();
				}
				if (mFloStartY >= 0) {
					// Halving adds drag resistance: with a header 80 high, a finger moved 240
					// gives distance 120, header padding 40 and RELEASE.
					int distance = (int) ((ev.getY() - mFloStartY) / 2);
					if (distance > 0) {
						setHeaderPadding(distance - mIntHeaderHeight);
						setState(distance > mIntHeaderHeight ? STATE_RELEASE : STATE_PULL);
					} else if (mIntState != STATE_NORMAL) {
						setHeaderPadding(-mIntHeaderHeight);
						setState(STATE_NORMAL);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mFloStartY = -1;
				// Only a drag past the header height refreshes; a shorter one snaps the header
				// back.
				if (mIntState == STATE_RELEASE) {
					enterRefreshIng();
				} else if (mIntState == STATE_PULL) {
					setHeaderPadding(-mIntHeaderHeight);
					setState(STATE_NORMAL);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderPadding(int top) {
		mHeader.setPadding(0, top, 0, 0);
	}

	private void setState(int state) {
		mIntState = state;
		switch (state) {
		case STATE_REFRESHING:
			mImgPull.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mTxtHint.setText(R.string.refresh_list_header_loading_now);
			break;
		case STATE_RELEASE:
			mImgPull.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mImgPull.setImageResource(R.drawable.refresh_list_release_up);
			mTxtHint.setText(R.string.refresh_list_header_release_refresh);
			break;
		default:
			mImgPull.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mImgPull.setImageResource(R.drawable.refresh_list_pull_down);
			mTxtHint.setText(R.string.refresh_list_header_pull_down);
			break;
		}
	}

	/** 刷新时取总条数：返回 Integer 总数，或 String 提示 */
	public interface LoadingData {
		/**
		 * Called on a worker thread; the result is applied on the main thread.
		 */
		public Object loading();
	}

	/** 取一页数据：返回 List，或 String 提示 */
	public interface DropDown {
		/**
		 * Called on a worker thread, with page counted from the first page given to
		 * dropDownloading and pageSize always 10.
		 */
		public Object loading(int page, int pageSize);
	}
}
