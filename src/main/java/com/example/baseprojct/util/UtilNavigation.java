/*
 * Keeps at most one item of a navigation list selected, turning the old item off before turning
 * the new one on.
 */
package com.example.baseprojct.util;

import android.view.View;

import java.util.List;

/**
 * 导航栏选中管理：一组导航项中只有一个被选中，-1 表示都未选中
 */
public class UtilNavigation {
	private List<ItemNavigation> mList;
	private int mNowIndex = -1;

	public UtilNavigation(List<ItemNavigation> list) {
		this.mList = list;
	}

	public int getNowIndex() {
		return mNowIndex;
	}

	/**
	 * v 所在导航项的下标，找不到为 -1
	 */
	public int getPreIndex(View v) {
		for (int i = 0; i < mList.size(); i++) {
			// Views are matched by identity.
			if (mList.get(i).getView() == v) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 选中 v 所在的导航项；已选中或找不到时返回 false
	 */
	public boolean setNewSelectedByView(View v) {
		int index = getPreIndex(v);
		// Example: with index 1 selected, a view at index 3 deselects item 1, selects item 3 and
		// returns true; pressing it again returns false without touching any item.
		if (index == -1 || index == mNowIndex) {
			return false;
		}
		setNewSelectedByIndex(index);
		return true;
	}

	/**
	 * 按下标选中，-1 清除选中
	 */
	public void setNewSelectedByIndex(int index) {
		if (mNowIndex != -1) {
			mList.get(mNowIndex).setSelected(false);
		}
		mNowIndex = index;
		if (index != -1) {
			mList.get(index).setSelected(true);
		}
	}

	public interface ItemNavigation {
		public View getView();

		public void setSelected(boolean selected);
	}
}
