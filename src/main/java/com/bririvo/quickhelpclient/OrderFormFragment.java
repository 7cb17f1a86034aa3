package com.bririvo.quickhelpclient;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bririvo.quickhelpclient.adapter.SubsrcibeAdapter;
import com.bririvo.quickhelpclient.model.ClienUser;
import com.bririvo.quickhelpclient.model.Group;
import com.bririvo.quickhelpclient.model.InterfaceGroup;
import com.bririvo.quickhelpclient.model.Subscribe;
import com.bririvo.quickhelpclient.util.AbstractFragment;
import com.bririvo.quickhelpclient.util.Constant;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.widget.ListViewUpglideRefresh;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

/**
 * 订单列表
 */
public class OrderFormFragment extends AbstractFragment {
	
	// 订单变更的广播地址
	public static final String BROADT_CAST_CHANGE_ORDER = "com.bririvo.quickhelpclient.OrderFormFragment.changeorder";
	/**
	 * Intent extra key for the order-change broadcast. The receiver below acts on 0 (delete) and 1
	 * (refresh) only; any other value, 2 included, is ignored.
	 */
	public static final String MANAGER_TYPE = "type";
	public static final int MANAGER_TYPE_DELETE_ORDER = 0;
	public static final int MANAGER_TYPE_REFRESH_ORDER = 1;
	public static final int MANAGER_TYPE_DETAILS_ORDER = 2;
	
	private ListViewUpglideRefresh mListView;
	private ImageView mImgOrderStatus;
	
	// 订单列表适配器
	private SubsrcibeAdapter mAdapter;
	
	// 订单列表
	private List<InterfaceGroup> mList;
	
	
	/**
	 * Header-insertion state for makeGroup. It moves NO to UN_OVER or OVER, then UN_OVER to ALL,
	 * and each pull-down refresh resets it to NO.
	 */
	private final int GROUP_STATUS_NO = 0;
	private final int GROUP_STATUS_UN_OVER = 1;
	private final int GROUP_STATUS_OVER = 2;
	private final int GROUP_STATUS_ALL = 3;
	
	// 状态
	private int mIntGroupStatus;
	
	private Group mGroupUnOver;
	private Group mGroupOver;
	
	private boolean mBlnIsMain;
	
	
	// 总共订单
	private int mIntCount = 41;
	
	private HttpKit mHttpList;
	
	// 用户手机
	private String mStrUserPhone;
	

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState, R.layout.activity_order_form);
	}

	@Override
	public void initObject() {
		super.initObject();
		mList = new LinkedList<>();
		mAdapter = new SubsrcibeAdapter(mContext, mList);
		
		// With no logged-in user, mHttpList and the groups stay null until a pull-down refresh
		// finds a user and calls initUser.
		ClienUser user = (ClienUser) Common.getValue(Common.USER_MODEL);
		if (user==null) {
			makeToast("你还没登录");
		}else {
			initUser(user);
		}
		
		/*动态注册订单变更广播的接收器：未登录时也注册，登录后发布的订单由它刷新*/
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(BROADT_CAST_CHANGE_ORDER);
		// Registered even when no user is logged in. onDestroy unregisters it and tolerates the
		// case where it was never registered.
		mContext.registerReceiver(mBroadCast, myIntentFilter);
		UtilLog.log("nocationsfsd", "接受跳转广播"+"--mList"+mList.size());
	}
	
	// 登录用户的列表请求和分组
	private void initUser(ClienUser user) {
			Log.d("asd", user.IsMerchant+"");
			// IsMerchant equal to CLIENT_TYPE_USER or to 0 both use the customer list; every other
			// value uses the merchant list.
			if (user.IsMerchant== ClienUser.CLIENT_TYPE_USER) {
				mHttpList = HttpKit.get(getString(R.string.http_customer_subscribe_list));
				Log.d("asd", "customer_subscribe");
			} else if(user.IsMerchant== 0){
				mHttpList = HttpKit.get(getString(R.string.http_customer_subscribe_list));
				Log.d("asd", "customer_subscribe");
			}else{
				mHttpList = HttpKit.get(getString(R.string.http_subscribe_list));
				Log.d("asd", "business_subscribe");
			}
			
			//以完成订单
			mGroupOver = new Group("已完成订单");
			mGroupUnOver = new Group("未完成订单");
			
			// Can be null. The refresh callback then takes the phone from the cached user instead.
			mStrUserPhone = Constant.getShare(mContext).getString(Common.USER_PHONE, null);
	}
	
	@Override
	public void findViews() {
		super.findViews();
		
		mListView = (ListViewUpglideRefresh) mView.findViewById(R.id.order_form_ltv_order);
		mListView.setAdapter(mAdapter);
		
		// Exact class match, so a subclass of MainFragmentActivity does not count. mImgOrderStatus
		// is only found here, and mHanlder only gets messages when this is true.
		mBlnIsMain = mContext.getClass() == MainFragmentActivity.class;
		
		if (mBlnIsMain) {
			mImgOrderStatus = (ImageView) mContext.findViewById(R.id.main_img_order);
		}
	}
	
	// 关闭音乐
	public void stopMeadiaPlayter() {
		mAdapter.stopMeadiaPlayer();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mContext.unregisterReceiver(mBroadCast);
		} catch (IllegalArgumentException e) {
			// 界面没有建立时接收器没有注册
		}
	}
	
	@Override
	public void setListener() {
		super.setListener();
		mListView.pullDowntorefresh(new ListViewUpglideRefresh.LoadingData() {
			
			@Override
			public Object loading() {
				// 刷新
				if (mStrUserPhone==null) {
					ClienUser user = (ClienUser) Common.getValue(Common.USER_MODEL);
					if (user!=null) {
						if (mHttpList==null) {
							initUser(user);
						}
						mStrUserPhone = user.clientPhone;
					}
				}
				
				if (mStrUserPhone!=null) {
					stopMeadiaPlayter();
					
					ClienUser user = (ClienUser) Common.getValue(Common.USER_MODEL);
					
					
					if (mBlnIsMain) {
						int downOrderNotRead = TrendsFragment.downOrderNotRead(mStrUserPhone, getString(R.string.http_subscribe_read_count));
						// The unread count becomes msg.what; any value above 0 shows the order
						// badge.
						mHanlder.sendEmptyMessage(downOrderNotRead);
					}
					
					// 重置在添加一次未完成、已完成界面
					mIntGroupStatus = GROUP_STATUS_NO;
					HttpKit httpCount;
					
					if (user.IsMerchant== ClienUser.CLIENT_TYPE_USER) {
						httpCount = HttpKit.get(getString(R.string.http_customer_subscribe_count));
						httpCount.putParmater("clientPhone", user.clientPhone);
						Log.d("asd", "clientPhone");
					} else if(user.IsMerchant== 0){
						httpCount = HttpKit.get(getString(R.string.http_customer_subscribe_count));
						httpCount.putParmater("clientPhone", user.clientPhone);
					} 
					else{
						httpCount = HttpKit.get(getString(R.string.http_subscribe_count));
						httpCount.putParmater("sendid", user.clientID);
						Log.d("asd", "sendid");
					}
					// On any request or parse failure, this text is returned and mIntCount keeps
					// its old value.
					Object result = "没有数据";
					try {
						String json = httpCount.requestService();
						
						Log.d("asd", json.toString());
						mIntCount = UtilJson.getCount(json);
						// A count of 0 becomes a message string; otherwise the boxed count is
						// returned.
						result = mIntCount==0? "没有订单" : mIntCount;
					}catch (Exception e) {
					}
					
					return result;
				}else {
					return "你还没有登录";
				}
			}
		});
		mListView.dropDownloading(0, mList,new ListViewUpglideRefresh.DropDown() {
			
			@SuppressWarnings("unchecked")
			@Override
			public Object loading(int page, int pageSize) {
				List<InterfaceGroup> arrayModel = null;
				ClienUser user = (ClienUser) Common.getValue(Common.USER_MODEL);
				// mHttpList is reused for every page, so the previous page's parameters must be
				// cleared first.
				mHttpList.clear();
				mHttpList.putParmater(Constant.PAGE, page);
				mHttpList.putParmater(Constant.PAGE_SIZE, pageSize);
				if (user.IsMerchant== ClienUser.CLIENT_TYPE_USER) {
					mHttpList.putParmater("clientPhone", user.clientPhone);
				} else if(user.IsMerchant== 0){
					mHttpList.putParmater("clientPhone", user.clientPhone);
				}
				else{
					mHttpList.putParmater("sendid", user.clientID);
				}
				
					try {
						
						String json = mHttpList.requestService();
						arrayModel = UtilJson.getArrayModel(json, new TypeToken<List<Subscribe>>() {
						}.getType());
						Log.d("asd", json+"-----<<<<<");
						// makeGroup inserts header rows into arrayModel in place, before it is
						// returned to the list view.
						makeGroup(arrayModel);
					} catch (Exception e) {
						e.printStackTrace();
						e.printStackTrace();
						ByteArrayOutputStream baos=new ByteArrayOutputStream();
						e.printStackTrace(new PrintStream(baos));
						String log= baos.toString();
						Log.d("map",log);
					}
				// Null when the request or parsing failed.
				return arrayModel;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int clickPosition,
					long id) {
				stopMeadiaPlayter();
				// 列表头部占一个位置
				int position = clickPosition - 1;
				if (position>=0 && position < mList.size()) {
					InterfaceGroup interfaceGroup = mList.get(position);
					
					if (interfaceGroup.getType()==InterfaceGroup.GROUP_TYPE_SUBSCRIBE) {
						subscribe = (Subscribe) interfaceGroup;
						if (mBlnIsMain) {
							readSubscribe(subscribe.subscribeID);
						}
						Intent intent;
						// Status 1 opens the detail screen. Statuses 2 to 4 pass only the ID to
						// MasterRespondActivity. Any other status opens the detail screen, using
						// the merchant variant when subscribeType is 3.
						switch (subscribe.StatusType) {
						case 1:
							
							Common.putValue("subsribeDtail", subscribe);
							intent = new Intent(mContext, SubscribeDetailActivity.class);
							startActivity(intent);
							break;
						case 2:
						case 3:
						case 4:
							sub = (Subscribe) mList.get(position);
							Common.putValue(sub.subscribeID);
							startActivity(new Intent(mContext, MasterRespondActivity.class));
							break;
						default:
							Common.putValue("subsribeDtail", subscribe);
							if (subscribe.subscribeType==3) {
								intent = new Intent(mContext, SubscribeDetailMerchantActivity.class);
							}else {
								intent = new Intent(mContext, SubscribeDetailActivity.class);
							}
							startActivity(intent);
							break;
						}
					}
				}
			}
		});
		
		
		// The automatic first load happens only when the phone was known at setup; otherwise the
		// user has to pull down.
		if (mStrUserPhone!=null) {
			mListView.enterRefreshIng();
		}else {
			makeToast("你还没有登录");
		}
	}
	
	Subscribe subscribe;
	
	/**
	 * Statuses 6, 8 and 10 count as finished; all others as unfinished. The "unfinished" header
	 * goes before the first unfinished item and the "finished" header before the first finished
	 * item, and the scan stops at the first finished item. Example: statuses [1,2,6,8] from state
	 * NO become [unfinished,1,2,finished,6,8], the state becomes ALL, and with mIntCount 20 the
	 * last call is changeMaxPage(22). If the first item is finished, the state becomes OVER and no
	 * "unfinished" header is added later.
	 */
	@SuppressWarnings("unchecked")
	private void makeGroup(List<InterfaceGroup> list) {
		
		if (mIntGroupStatus==GROUP_STATUS_NO || mIntGroupStatus==GROUP_STATUS_UN_OVER) {
			
			int size = list.size();
			int i = 0;
			while (i<size) {
				Subscribe subscribe = (Subscribe) list.get(i);
				int type = subscribe.StatusType;
				Log.d("arrayModel", subscribe.describe+"type"+type);
				if (type!=6 && type!=8 && type!=10) {
					if (mIntGroupStatus==GROUP_STATUS_NO) {
						mIntGroupStatus = GROUP_STATUS_UN_OVER;
						// add(i++) leaves i on the original item again, and the i++ below then
						// moves past it.
						list.add(i++, mGroupUnOver);
						mListView.changeMaxPage(mIntCount+1);
						size++;
					}
					i++;
					continue;
				}
				
				if (mIntGroupStatus== GROUP_STATUS_NO) {
					mIntGroupStatus = GROUP_STATUS_OVER;
					list.add(i++, mGroupOver);
					mListView.changeMaxPage(mIntCount+1);
					size++;
					break;
				}else if (mIntGroupStatus==GROUP_STATUS_UN_OVER) {
					mIntGroupStatus = GROUP_STATUS_ALL;
					list.add(i++, mGroupOver);
					mListView.changeMaxPage(mIntCount+2);
					size++;
				}
				break;
			}
		}
	}
	
	/**
	 * Marks the order as read, then re-fetches the unread count on a background thread. The badge
	 * is updated even when the mark-read request fails.
	 */
	private void readSubscribe(final int id) {
		final String userPhone = Common.getUserPhone();
		if (userPhone!=null) {
			new Thread(){
				@Override
				public void run() {
					HttpKit httpReadTrends = HttpKit.get(getString(R.string.http_subscribe_read));
					httpReadTrends.putParmater("SubscribeID", id);
					httpReadTrends.putParmater("userphone", userPhone);
					httpReadTrends.putParmater("ordertype", 5);
					
					try {
						httpReadTrends.requestService();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					int downOrderNotRead = TrendsFragment.downOrderNotRead(userPhone, getString(R.string.http_subscribe_read_count));
					mHanlder.sendEmptyMessage(downOrderNotRead);
				}
			}.start();
		}
	}
	
	Subscribe sub;
	
	@SuppressLint("HandlerLeak")
	private Handler mHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what > 0) {
				mImgOrderStatus.setVisibility(View.VISIBLE);
			}else {
				mImgOrderStatus.setVisibility(View.INVISIBLE);
			}
		};
	};
	
	/*-------------------接收消息广播-----------------*/
		
		private BroadcastReceiver mBroadCast = new BroadcastReceiver() {

			/*onReceive(Context context, Intent intent)方法是接收广播所必须要实现的，
			  在onReceive(Context context, Intent intent)方法中我们可以接收广播传递过来的值
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
				/*根据广播传递过来的类型处理订单列表*/
				int type = intent.getExtras().getInt(MANAGER_TYPE);
				
				UtilLog.log("nocationsfsd", "接受跳转广播02--"+type);
				
				switch (type) {
				case MANAGER_TYPE_DELETE_ORDER:
					try {
						// The ID comes from Common.getValue(), not from the intent. Removal uses
						// Subscribe.equals. Any failure, such as a value that is not an Integer,
						// leaves the list unchanged.
						Object value = Common.getValue();
						Subscribe subscribel = new Subscribe((Integer) value);
						
						//在列表中删除该条
						mList.remove(subscribel);
						//刷新list
						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						
					}
					
					break;
				case MANAGER_TYPE_REFRESH_ORDER:
					// 刷新列表
					mListView.enterRefreshIng();
					break;
				default:
					break;
				}
			}
		};
}
