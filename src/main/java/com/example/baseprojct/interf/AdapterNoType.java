/*
 * Adapts a list to a ListView in which every row shares one layout and one holder class. A new row
 * view gets a holder built by reflection, which finds the child views and sets listeners once and
 * is kept in the view's tag. A recycled view reuses that holder, and every call ends by passing
 * the row's element to setData.
 */
package com.example.baseprojct.interf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * 单一行类型的通用适配器：行布局 + 行的持有类（AbstractItem）
 */
public class AdapterNoType<T> extends BaseAdapter {
	private List<T> mList;
	private LayoutInflater mInflater;
	private Class<? extends AbstractItem<T>> mItemClass;
	private int mIntLayout;

	public AdapterNoType(List<T> list, Context context, Class<? extends AbstractItem<T>> itemClass, int layout) {
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
		this.mItemClass = itemClass;
		this.mIntLayout = layout;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbstractItem<T> item;
		if (convertView == null) {
			convertView = mInflater.inflate(mIntLayout, parent, false);
			try {
				// The holder class needs a no-argument constructor; setAccessible lets a private
				// one work, and any reflection failure is rethrown as a RuntimeException.
				Constructor<? extends AbstractItem<T>> constructor = mItemClass.getDeclaredConstructor();
				constructor.setAccessible(true);
				item = constructor.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			item.findView(convertView);
			item.setListener();
			convertView.setTag(item);
		} else {
			item = (AbstractItem<T>) convertView.getTag();
		}
		item.setData(mList.get(position));
		return convertView;
	}
}
