package com.bririvo.quickhelpclient.util.widget;

import android.view.View;

abstract public class AbstractItem<T> {

	abstract public void setData(T data);

	public void setListener() {

	}

	abstract public void findView(View view);

}
