package com.example.baseprojct.interf;

/**
 * 界面初始化的三个步骤
 */
public interface IUiUtile {
	/** 初始化工具、参数 */
	public void initObject();

	/** 获取元件对象 */
	public void findViews();

	/** 设置事件监听 */
	public void setListener();
}
