/*
 * A one-method callback that takes a typed value and returns any object.
 */
package com.example.baseprojct.interf;

/**
 * 通用回调
 */
public interface MyCallBack<T> {
	public Object callBack(T t);
}
