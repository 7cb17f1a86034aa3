/*
 * Base for list-item holders: a subclass finds its child views in findView and binds a T in
 * setData, and setListener is an optional hook that does nothing here.
 */
package com.example.baseprojct.interf;

import android.view.View;

abstract public class AbstractItem<T> {

	abstract public void setData(T data);

	public void setListener() {

	}

	abstract public void findView(View view);

}
