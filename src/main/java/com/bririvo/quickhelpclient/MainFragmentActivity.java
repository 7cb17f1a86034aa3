/*
 * Hosts a map fragment and three tab fragments in one container and switches between them by
 * hiding and showing, with UtilNavigation's index -1 meaning the map is shown. A registered
 * broadcast lets other components bring up the map or the order list. A worker thread started from
 * findViews downloads the duty statement, announcement and two unread counts and posts each to
 * mHandler, which updates badges and, once the announcement arrives, chains the startup dialogs.
 * onCreate must call initObject before findViews, because findViews fills the navigation list and
 * may switch tabs.
 */
package com.bririvo.quickhelpclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvo.quickhelpclient.adapter.NavigationItem;
import com.bririvo.quickhelpclient.model.PublicAnnouncement;
import com.bririvo.quickhelpclient.model.StatementDuty;
import com.bririvo.quickhelpclient.util.AbstractFragment;
import com.bririvo.quickhelpclient.util.Constant;
import com.bririvo.quickhelpclient.util.UtilCheckVersion;
import com.bririvo.quickhelpclient.util.widget.DialogOrderResult;
import com.bririvo.quickhelpclient.util.widget.DialogPublicAnnouncement;
import com.bririvo.quickhelpclient.util.widget.DialogStatementDuty;
import com.bririvo.quickhelpclient.util.widget.DialogWarmPrompt;
import com.bririvo.quickhelpclient.util.widget.PersonCenterPopwindow;
import com.baidu.mapapi.SDKInitializer;
import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.interf.IUiUtile;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilMessage;
import com.example.baseprojct.util.UtilNavigation;
import com.example.baseprojct.util.UtilSystem;

import java.util.LinkedList;
import java.util.List;

public class MainFragmentActivity extends FragmentActivity implements
		View.OnClickListener, IUiUtile {
	/**
	 * Values expected in the "type" extra of BROADT_CAST_MAIN broadcasts.
	 */
	public static final int MANAGER_TYPE_MAP = 0;
	public static final int MANAGER_TYPE_ORDER_LIST = 1;
	public static final String BROADT_CAST_MAIN = "com.bririvo.quickhelpclient.MainFragmentActivity.main";
	/**
	 * Message codes for mHandler; the worker thread sends them in the order 3, 2, 0, 1.
	 */
	private static final int COUNT_TRENDS = 0;
	private static final int COUNT_ORDER = 1;
	private static final int DOWN_ANNOUNCEMENT = 2;
	private static final int DOWN_STATEMENT_DUTY = 3;

	/**
	 * Indexes match the navigation items added in findViews: 0 subscribe, 1 order, 2 trends.
	 */
	private AbstractFragment[] mFragments;
	private FragmentManager mFragmentManager;

	/**
	 * Replaced by a fresh transaction on every switch, since a committed transaction cannot be
	 * reused.
	 */
	private FragmentTransaction mTransaction;
	private RelativeLayout mLlyHeadView;
	private LinearLayout mLlyNavigation;
	private TextView mTxtAddress;
	private TextView mTxtHeadTitle;

	private ImageView mImgTrendsStatus;
	private ImageView mImgOrderStatus;
	private ImageView mImgBack;
	private List<UtilNavigation.ItemNavigation> mListNavigation;
	private UtilNavigation mNavigation;
	private StatementDuty mDuty;
	/**
	 * Kept outside mFragments; it is the screen shown while the navigation index is -1.
	 */
	private MapMasterFragment mMapFragment;
	/** main title */
	private String mStrMainHint;
	private boolean mBlnShowWarm;
	private boolean mBlnShowDuty;
	/**
	 * Stays null when the announcement fails to parse, and showPublic then shows nothing.
	 */
	private PublicAnnouncement mPublic;

	private BroadcastReceiver mBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getInt returns 0 for a missing key, so a broadcast without "type" is treated as
			// MANAGER_TYPE_MAP; the intent must carry an extras bundle, since getExtras returns
			// null without one.
			int type = intent.getExtras().getInt("type");
			switch (type) {
			case MANAGER_TYPE_MAP:
				try {
					// Any exception here is swallowed so the order-result dialog is still shown.
					enterMapTranstion(MapMasterFragment.MAP_MANAGER_TYPE_SHOW_MAP_ADV);

				} catch (Exception e) {
				}
				new DialogOrderResult(MainFragmentActivity.this).show();
				break;
			case MANAGER_TYPE_ORDER_LIST:
				// Index 1 is the order tab; switching goes through naviGation with its view so
				// selection, animation and header stay consistent.
				NavigationItem item = (NavigationItem) mListNavigation.get(1);
				naviGation(item.mTxtTitle);
				// The bar can be hidden because the subscribe tab (index 0) hides it.
				if (mLlyNavigation.getVisibility() != View.VISIBLE) {
					managerNavigation(View.VISIBLE);
				}
				break;
			}

		};
	};
	/**
	 * Created with the main thread's looper during construction, so these updates run on the UI
	 * thread even though the worker thread sends the messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNT_TRENDS:
				// A count above zero shows the badge; zero or less hides it.
				if ((Integer) msg.obj > 0) {
					mImgTrendsStatus.setVisibility(View.VISIBLE);
				} else {
					mImgTrendsStatus.setVisibility(View.INVISIBLE);
				}
				break;
			case COUNT_ORDER:
				if ((Integer) msg.obj > 0) {
					mImgOrderStatus.setVisibility(View.VISIBLE);
				} else {
					mImgOrderStatus.setVisibility(View.INVISIBLE);
				}
				break;
			case DOWN_ANNOUNCEMENT:

				try {
					mPublic = UtilJson.getModel((String) msg.obj,
							PublicAnnouncement.class);
				} catch (Exception e) {
				}
				// The dialog chain starts only once the announcement arrives; the duty text was
				// sent first from the same thread, so mDuty is normally set by now. A screen the
				// user has left shows none.
				if (!isFinishing())
					showDialog();
				break;
			case DOWN_STATEMENT_DUTY:
				// If parsing fails mDuty keeps its earlier value.
				try {
					mDuty = UtilJson.getModel((String) msg.obj,
							StatementDuty.class);
				} catch (Exception e) {
				}
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before setContentView, so the map SDK is set up before the map fragment is created.
		try {
			UtilCheckVersion.checkVersion(this);
			SDKInitializer.initialize(getApplicationContext());
			
		} catch (Exception e) {
		}

		super.onCreate(savedInstanceState);
		// Registration lets AbstractActivity.exit() in onKeyDown close this screen; onDestroy
		// removes it again.
		AbstractActivity.addActivity(this);
		// Must come before setContentView, as Android rejects window features requested
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_three);
		initObject();
		findViews();
		setListener();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_img_back:
			// The back arrow is only visible while a tab is shown, and returns to the map.
			enterMapTranstion(MapMasterFragment.MAP_MANAGER_TYPE_ADV);
			break;

		case R.id.head_txt_address:
			mMapFragment.onClick(v);
			break;
		case R.id.head_img_center:
			PersonCenterPopwindow main_popWindow = new PersonCenterPopwindow(
					this);
			main_popWindow.showAsDropDown(mLlyHeadView);
			break;
		}

	}

	@SuppressWarnings("incomplete-switch")
	public void naviGation(View v) {
		int oldIndex = mNavigation.getNowIndex();
		if (mNavigation.setNewSelectedByView(v)) {
			if (oldIndex == -1) {
				// Leaving the map swaps the address for the back button and stops the map
				// fragment's running work.
				dismissAddressNavigation();
				mMapFragment.endRun();
			}
			mTransaction = mFragmentManager.beginTransaction();
			int newIndex = mNavigation.getNowIndex();
			if (newIndex > oldIndex) {
				mTransaction.setCustomAnimations(R.anim.next_in,
						R.anim.next_out);
			} else {
				mTransaction.setCustomAnimations(R.anim.pre_in, R.anim.pre_out);
			}
			AbstractFragment fg = mFragments[newIndex];
			mTxtHeadTitle.setText(mStrMainHint);
			// -1 means the map is currently shown
			if (oldIndex == -1) {
				mTransaction.hide(mMapFragment);
			} else {
				mTransaction.hide(mFragments[oldIndex]);
			}
			// Leaving the order tab stops its media playback.
			if (oldIndex == 1) {
				OrderFormFragment fm = (OrderFormFragment) mFragments[1];
				fm.stopMeadiaPlayter();
			}
			// Tab fragments are added on first visit and afterwards only hidden and shown, so they
			// keep their state.
			if (!fg.isAdded()) {
				mTransaction.add(R.id.main_lly_content, fg);
			}
			switch (newIndex) {
			case 0:
				// The subscribe tab hides the bottom navigation; enterMapTranstion restores it
				// when leaving index 0.
				managerNavigation(View.GONE);
				break;
			case 2:
				// The trends tab replaces the main title with its own fixed title.
				mTxtHeadTitle.setText("\u751f\u6d3b\u52a8\u6001");
				break;
			}
			mTransaction.show(fg);
			// Allowing state loss lets switches triggered by broadcasts go through even after the
			// activity state has been saved.
			mTransaction.commitAllowingStateLoss();

		}

	}

	public void managerNavigation(int visibility) {
		mLlyNavigation.setVisibility(visibility);
	}

	public void initObject() {
		mFragments = new AbstractFragment[3];
		mFragments[0] = new SubscribePublishFragment();
		mFragments[1] = new OrderFormFragment();
		mFragments[2] = new TrendsFragment();
		mFragmentManager = getSupportFragmentManager();
		mTransaction = mFragmentManager.beginTransaction();
		mMapFragment = new MapMasterFragment();
		// Only the map is added at start, so it is the first screen shown.
		mTransaction.add(R.id.main_lly_content, mMapFragment);
		mTransaction.commit();
		mListNavigation = new LinkedList<UtilNavigation.ItemNavigation>();
		mNavigation = new UtilNavigation(mListNavigation);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(BROADT_CAST_MAIN);
		registerReceiver(mBroadCast, myIntentFilter);
		mStrMainHint = getString(R.string.str_main_title);
		Intent intent = new Intent(
				"com.bririvo.quickhelpclient.util.subscribleService");
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		// Setting the package keeps this action-based service intent inside this app.
		intent.setPackage(getPackageName());
		startService(intent);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AbstractActivity.remove(this);
		// Matches the registerReceiver call in initObject.
		unregisterReceiver(mBroadCast);
	}

	@Override
	public void findViews() {
		TextView mTxtNavigation1 = (TextView) findViewById(R.id.main_txt_subsribe);
		TextView mTxtNavigation2 = (TextView) findViewById(R.id.main_txt_order);
		TextView mTxtNavigation3 = (TextView) findViewById(R.id.main_txt_trends);
		mLlyNavigation = (LinearLayout) findViewById(R.id.main_lly_navigation);
		mLlyHeadView = (RelativeLayout) findViewById(R.id.main_head);
		mTxtAddress = (TextView) findViewById(R.id.head_txt_address);
		mTxtHeadTitle = (TextView) findViewById(R.id.head_txt_title);
		mImgBack = (ImageView) findViewById(R.id.head_img_back);
		mImgTrendsStatus = (ImageView) findViewById(R.id.main_img_trends);
		mImgOrderStatus = (ImageView) findViewById(R.id.main_img_order);
		// The map is the starting screen, so the header shows the address.
		showAddressNavigation();
		// The order of these adds fixes the indexes 0 to 2 used by mFragments and the get(1)
		// lookups.
		mListNavigation.add(new NavigationItem(mTxtNavigation1));
		mListNavigation.add(new NavigationItem(mTxtNavigation2));
		mListNavigation.add(new NavigationItem(mTxtNavigation3));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Any show_page value other than MANAGER_TYPE_MAP opens the order tab; a missing key
			// keeps the map.
			if (bundle.getInt("show_page", MANAGER_TYPE_MAP) != MANAGER_TYPE_MAP) {
				NavigationItem item = (NavigationItem) mListNavigation.get(1);
				naviGation(item.mTxtTitle);
			}
		}
		// Requests run one after another on this thread; a failed request sends its exception
		// message in place of the body, so parsing in mHandler then fails and the model is not
		// set. Messages from one thread are handled in the order sent, so the duty text is
		// processed before the announcement.
		new Thread() {
			@Override
			public void run() {
				String strData;
				Resources resources = getResources();
				HttpKit http = HttpKit.get(resources
						.getString(R.string.http_statement_duty));
				try {
					strData = http.requestService();
				} catch (Exception e) {
					strData = e.getMessage();
				}
				Message msg = mHandler.obtainMessage();
				msg.what = DOWN_STATEMENT_DUTY;
				msg.obj = strData;
				mHandler.sendMessage(msg);
				http = HttpKit.get(resources
						.getString(R.string.http_public_announcement));
				try {
					strData = http.requestService();
				} catch (Exception e) {
					strData = e.getMessage();
				}
				msg = mHandler.obtainMessage();
				msg.what = DOWN_ANNOUNCEMENT;
				msg.obj = strData;
				mHandler.sendMessage(msg);
				String phone = Common.getUserPhone();
				int count = TrendsFragment.downNotRead(phone,
						resources.getString(R.string.http_trends_read_count));
				msg = mHandler.obtainMessage();
				msg.what = COUNT_TRENDS;
				// The count is boxed as an Integer; mHandler casts it back.
				msg.obj = count;
				mHandler.sendMessage(msg);
				count = TrendsFragment.downOrderNotRead(phone, resources
						.getString(R.string.http_subscribe_read_count));
				msg = mHandler.obtainMessage();
				msg.what = COUNT_ORDER;
				msg.obj = count;
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public void setListener() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On a tab, Back returns to the map and is consumed.
			if (mNavigation.getNowIndex() != -1) {
				enterMapTranstion(MapMasterFragment.MAP_MANAGER_TYPE_ADV);
				return true;
			} else {
				// On the map, the first press only shows a hint; when doubleExit reports a second
				// press, all registered activities are closed and the key falls through to the
				// default handling.
				if (!UtilSystem.doubleExit()) {
					UtilMessage.hintMessage(this, "请再点击一次退出");
					return true;
				} else {
					AbstractActivity.exit();
					finish();
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/** Shows the address in the head bar and hides the back button. */
	private void showAddressNavigation() {
		mTxtAddress.setVisibility(View.VISIBLE);
		mImgBack.setVisibility(View.GONE);
	}

	private void dismissAddressNavigation() {
		mTxtAddress.setVisibility(View.GONE);
		mImgBack.setVisibility(View.VISIBLE);
	}

	/** Returns to the map and notifies the map fragment. */
	private void enterMapTranstion(int type) {
		mTxtHeadTitle.setText(mStrMainHint);
		int old = mNavigation.getNowIndex();
		// From a tab: hide it, show the map, restore the bar if leaving index 0, tell the map
		// fragment which type caused the return, then mark the map as shown.
		if (old != -1) {
			mTransaction = mFragmentManager.beginTransaction();
			mTransaction.hide(mFragments[old]).show(mMapFragment);
			mTransaction.commitAllowingStateLoss();
			if (old == 0) {
				managerNavigation(View.VISIBLE);
			}
			Intent mIntent3 = new Intent(
					MapMasterFragment.BROADT_CAST_MAP);
			mIntent3.putExtra("type", type);
			mIntent3.putExtra(MapMasterFragment.MAP_MANAGER_SHOW_MAP, false);
			sendBroadcast(mIntent3);
			showAddressNavigation();
			// Set last; naviGation and onKeyDown read -1 as the map being shown.
			mNavigation.setNewSelectedByIndex(-1);
		} else {
			// Already on the map, only MAP_MANAGER_TYPE_SHOW_MAP_ADV sends a broadcast, rewritten
			// as MAP_MANAGER_TYPE_SHOW_MAP; other types change only the title.
			if (type == MapMasterFragment.MAP_MANAGER_TYPE_SHOW_MAP_ADV) {
				Intent mIntent3 = new Intent(
						MapMasterFragment.BROADT_CAST_MAP);
				mIntent3.putExtra(MapMasterFragment.MAP_MANAGER_SHOW_MAP, false);
				mIntent3.putExtra("type", MapMasterFragment.MAP_MANAGER_TYPE_SHOW_MAP);
				sendBroadcast(mIntent3);
			}
		}
	}

	/**
	 * Does nothing beyond the framework's part, so configuration changes handled here do not
	 * rebuild fragments.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	};

	/** Shows the duty statement, the warm prompt and the announcement in turn. */
	private void showDialog() {
		SharedPreferences share = Constant.getShare(this);
		// Both default to true, so each dialog shows unless its preference has been set to false.
		mBlnShowWarm = share.getBoolean(Common.WARM_SHOW, true);
		mBlnShowDuty = share.getBoolean(Common.DUTY_SHOW, true);
		showDuty();
	}

	/**
	 * Each dialog's click starts the next step and skipped steps fall through at once, so the
	 * announcement always comes last.
	 */
	private void showDuty() {
		if (mBlnShowDuty) {
			new DialogStatementDuty(MainFragmentActivity.this, mDuty,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showWarm();
						}
					}).show();
		} else {
			showWarm();
		}
	}

	private void showWarm() {
		if (mBlnShowWarm) {
			new DialogWarmPrompt(MainFragmentActivity.this, "",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPublic();
						}
					}).show();
		} else {
			showPublic();
		}
	}

	private void showPublic() {
		// mPublic is null when the announcement could not be parsed, and then no dialog is shown.
		if (mPublic != null) {
			new DialogPublicAnnouncement(MainFragmentActivity.this, mPublic)
					.show();
		}
	}

}
