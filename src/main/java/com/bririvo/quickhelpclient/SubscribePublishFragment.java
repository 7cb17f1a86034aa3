/*
 * Hosts the booking screen's three tabs (fast, ordinary and merchant), each backed by a child
 * fragment kept in mFragments. initObject creates the fragments and shows the ordinary one.
 * findViews registers the three tab views with UtilNavigation in the same order and selects index
 * 1 to match. A tab tap asks the navigation to select that tab; when it reports a change, the
 * content is replaced with the fragment at the new index, sliding forward or back by index. Taps
 * on the fast and merchant tabs stop at a toast saying the feature is not open.
 */
package com.bririvo.quickhelpclient;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.quickhelpclient.adapter.NavigationItem;
import com.bririvo.quickhelpclient.model.ClienUser;
import com.bririvo.quickhelpclient.util.AbstractFragment;
import com.example.baseprojct.util.UtilNavigation;

import java.util.LinkedList;
import java.util.List;

/**
 * 预约发布页，在快速、普通、商家三种预约方式间切换
 */
public class SubscribePublishFragment extends AbstractFragment
{
	public static final String CHANGE__ADDRESS = "change_address";
	/**
	 * fragment管理器
	 */
	private FragmentManager mFragmentManager;
	/**
	 * 快速预约按钮
	 */
	private TextView fast;
	/**
	 * 普通预约按钮
	 */
	private TextView order;
	/**
	 * 商家预约按钮
	 */
	private TextView merchant;
	/**
	 * 需要在显示到主体中的fragment
	 */
	private AbstractFragment[] mFragments;
	/**
	 * fragment管理事物
	 */
	private FragmentTransaction mTransaction;
	/**
	 * 导航条集合
	 */
	private List<UtilNavigation.ItemNavigation> mListNavigation;
	/**
	 * 导航条
	 */
	private UtilNavigation mNavigation;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return onCreateView(inflater, container, savedInstanceState, R.layout.activity_subscribe);
	}
	
	
	
	@Override
	public void initObject()
	{
		super.initObject();
		mFragmentManager = getFragmentManager();
		mListNavigation = new LinkedList<UtilNavigation.ItemNavigation>();
		mNavigation = new UtilNavigation(mListNavigation);
		// The index order (fast, ordinary, merchant) must match the order in which findViews adds
		// the tabs to mListNavigation, because getNowIndex picks the fragment to show.
		mFragments = new AbstractFragment[3];
		mFragments[0] = new SubscribePublishFastFragment();
		mFragments[1] = new SubscribePublishOrderFragment();
		mFragments[2] = new SubscribePublishMerchantFragment();
		mTransaction = mFragmentManager.beginTransaction();
		// The ordinary booking fragment is shown first, in step with setNewSelectedByIndex(1) in
		// findViews.
		mTransaction.add(R.id.subsribe_lly_content, mFragments[1]);
		mTransaction.commit();
		
		
		
				ClienUser clienUser = (ClienUser) Common.getValue(Common.USER_MODEL);
				if(clienUser != null)
				{
					switch (clienUser.IsMerchant)
					{
					}
				}
	}



	@Override
	public void onDestroyView()
	{
		
		super.onDestroyView();
	}
	
	@Override
	public void findViews()
	{
		super.findViews();
		fast = (TextView) mView.findViewById(R.id.subsribe_txt_fast);
		fast.setOnClickListener(this);
		order = (TextView) mView.findViewById(R.id.subsribe_txt_order);
		order.setOnClickListener(this);
		merchant = (TextView) mView.findViewById(R.id.subsribe_txt_merchant);
		merchant.setOnClickListener(this);
		mListNavigation.add(new NavigationItem(fast));
		mListNavigation.add(new NavigationItem(order));
		mListNavigation.add(new NavigationItem(merchant));
		mNavigation.setNewSelectedByIndex(1);
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		//快速预约、商家预约按钮暂未开放
		if(v.getId() == R.id.subsribe_txt_merchant || v.getId() == R.id.subsribe_txt_fast){
			Toast.makeText(mContext, "此功能暂未开放，敬请期待！", Toast.LENGTH_LONG).show();
			return;
		}
		switch (v.getId())
		{
			case R.id.subsribe_txt_fast:
			case R.id.subsribe_txt_merchant:
			case R.id.subsribe_txt_order:
				ClienUser user = (ClienUser) Common.getValue(Common.USER_MODEL);
				// && binds tighter than ||, so the switch goes ahead when the user is a merchant
				// or when getPreIndex(v) is not 2. A missing user model blocks it only when
				// getPreIndex(v) is 2.
				if(user != null && user.IsMerchant == ClienUser.CLIENT_TYPE_MERCHANT || mNavigation.getPreIndex(v) != 2)
				{
					int oldIndex = mNavigation.getNowIndex();
					if(mNavigation.setNewSelectedByView(v))
					{
						// A new transaction is begun for each switch because an Android
						// FragmentTransaction can be committed only once.
						mTransaction = mFragmentManager.beginTransaction();
						int newIndex = mNavigation.getNowIndex();
						// Moving to a higher index plays next_in/next_out, and any other move
						// plays pre_in/pre_out: going from 1 to 2 slides forward, and going from 1
						// to 0 slides back.
						if(newIndex > oldIndex)
							mTransaction.setCustomAnimations(R.anim.next_in, R.anim.next_out);
						else
							mTransaction.setCustomAnimations(R.anim.pre_in, R.anim.pre_out);
						
						mTransaction.replace(R.id.subsribe_lly_content, mFragments[newIndex]);
						mTransaction.commit();
					}
				}
				
				
				
				break;

			default:
				break;
		}
	}
	
	
}
