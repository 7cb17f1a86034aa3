/*
 * Hosts OrderFormFragment as the order list screen, under a header with a back button and a
 * person-center popup. The activity registers itself with AbstractActivity when created and
 * removes itself when destroyed, also stopping the fragment's media playback then.
 */
package com.bririvo.quickhelpclient;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.bririvo.quickhelpclient.util.widget.PersonCenterPopwindow;
import com.example.baseprojct.interf.AbstractActivity;

/**
 *  我的订单
 */
public class MyOderActivity extends FragmentActivity implements View.OnClickListener {
	private OrderFormFragment mOrderFormFragment;
	private PersonCenterPopwindow mPersonCenter;
	protected RelativeLayout mLlyHead;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		AbstractActivity.addActivity( this );
		setContentView( R.layout.activity_my_order );

		FragmentManager fm = getSupportFragmentManager();
		// A recreated screen gets its fragment back from the saved state; only a new one adds it.
		mOrderFormFragment = (OrderFormFragment) fm.findFragmentById( R.id.my_order_lly_content );
		if (mOrderFormFragment == null) {
			FragmentTransaction transction = fm.beginTransaction();
			mOrderFormFragment = new OrderFormFragment();
			transction.add( R.id.my_order_lly_content, mOrderFormFragment );// 将订单放入我的订单中
			transction.commit();
		}
	}

	@Override
	public void onClick( View v ) {
		switch (v.getId()) {
		case R.id.head_img_back:
			finish();
			break;
		case R.id.head_img_center:
			// The popup and the header view it drops from are built once, on the first tap, and
			// reused afterwards.
			if (mPersonCenter == null) {
				mPersonCenter = new PersonCenterPopwindow( this );
				this.mLlyHead = (RelativeLayout)this.findViewById( R.id.view_head_rly );
			}
			// Any exception from showing the popup is caught and ignored.
			try {
				mPersonCenter.showAsDropDown( mLlyHead );
			} catch (Exception e) {
			}

			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		AbstractActivity.remove( MyOderActivity.this );
		// onCreate sets mOrderFormFragment whether it was restored or newly added, so it is not
		// null here.
		mOrderFormFragment.stopMeadiaPlayter();//停止媒体播放
	};

}
