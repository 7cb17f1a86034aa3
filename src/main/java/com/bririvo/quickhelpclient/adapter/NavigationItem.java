/*
 * Navigation entry that wraps one TextView. The constructor starts it in the normal grey color.
 * setSelected switches both the view's selected state and its text color between the two ARGB
 * constants.
 */
package com.bririvo.quickhelpclient.adapter;

import android.view.View;
import android.widget.TextView;

import com.example.baseprojct.util.UtilNavigation;

/**
 * 导航栏的一项：选中时文字变绿并处于 selected 状态
 */
public class NavigationItem implements UtilNavigation.ItemNavigation {
	private static final int COLOR_SELECTED = 0xff27ae60;
	private static final int COLOR_NORMAL = 0xff666666;

	public TextView mTxtTitle;

	public NavigationItem(TextView txtTitle) {
		mTxtTitle = txtTitle;
		mTxtTitle.setTextColor(COLOR_NORMAL);
	}

	@Override
	public View getView() {
		return mTxtTitle;
	}

	@Override
	public void setSelected(boolean selected) {
		mTxtTitle.setSelected(selected);
		mTxtTitle.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
	}
}
