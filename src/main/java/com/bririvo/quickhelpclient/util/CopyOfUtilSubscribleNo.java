/*
 * Schedules a delayed status check for one subscription and reacts with further server requests.
 * checkIsGet starts a thread that sleeps, picks a location type and name from the selected
 * province, then fetches the subscription detail. Status 4 sends one unshow request, and its
 * success schedules another check. Status 1 forwards the subscription with the location type, name
 * and user phone. The static set, shared by all checks, records which subscriptions already had
 * the unshow request.
 */
package com.bririvo.quickhelpclient.util;

import android.util.Log;

import com.bririvo.quickhelpclient.Common;
import com.bririvo.quickhelpclient.model.Subscribe;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilThread;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CopyOfUtilSubscribleNo {
	/**
	 * The subscriptions whose hide request was sent, so each gets it once (used on the main
	 * thread, in the request callbacks).
	 */
	static Set<Object> unshownSubscribeIds=new HashSet<Object>();

	/**
	 * The parameters are final because the thread and callbacks capture them; the province must be
	 * non-null since endsWith is called on it.
	 */
	public static void checkIsGet(final Object subscribeId,final String mStrSelectedProvince,final String mStrSelectedCity,final String mStrSelectedDistrict){
		// 5分钟后检查一次订单状态
		new Thread() {
			public void run() {
				try {
					// 5*60*1000 = 300,000 ms; an interrupt during the wait lands in the catch, and
					// no request is made.
					sleep(5*60*1000);
					Log.d("messthread", Thread.currentThread().getName() + "线程启动");
					
					// For this province the request is keyed by district, type 3; otherwise by
					// city, type 2. Each check keeps its own.
					final int localType;
					final String localName;
					if(mStrSelectedProvince.endsWith("四川省")){
						localType=3;
						localName=mStrSelectedDistrict;
					}else{
						localType=2;
						localName=mStrSelectedCity;
					}
					Log.d("messthread", localType+"localType"+"LOCAL_NAME"+localName);
				
					HttpKit httpKitOrderDetail=HttpKit.get("Subscribe/Yuyue/listalldetail/alt/json");
					httpKitOrderDetail.putParmater("subscribeID",subscribeId);
					UtilThread.openThread(httpKitOrderDetail,new UtilThread.HttpResult() {
						
						@Override
						public void success(String successResult) {
							List<Subscribe> list_subscribe=UtilJson.getArrayModel(successResult, new TypeToken<List<Subscribe>>(){}.getType());
							if(list_subscribe!=null&&list_subscribe.size()>0){
								
								Subscribe subscribe=list_subscribe.get(0);
								UtilLog.log("messthread", "subscribe.SUBSCRIBE_TYPE_MERCHANT3subscribe.StatusType"+subscribe.StatusType+"=="+"subscribeID"+subscribeId);
								// Runs once per subscription.
								if(subscribe.StatusType==4&&!unshownSubscribeIds.contains(subscribeId)){
									HttpKit httpKit = HttpKit.get("System/Userjie/unshowlaunch/alt/json");
									httpKit.putParmater("subscribeID", subscribeId);
									UtilThread.openThread(httpKit,new UtilThread.HttpResult() {
										@Override
										public void success(String successResult) {
											UtilLog.log("messthread", "successResult-------");
											checkIsGet(subscribeId,mStrSelectedProvince,mStrSelectedCity, mStrSelectedDistrict);
										}
										@Override
										public void fail(String failsResult) {
											UtilLog.log("messthread", "failsResult-------"+"");
										}
									});
									// The id is added as soon as the request starts, not on
									// success, so a failed unshow is not sent again by a later
									// check.
									unshownSubscribeIds.add(subscribeId);
								}else if(subscribe.StatusType==1){
									// 跳入转交平台
									UtilLog.log("messthread", subscribeId+"===="+localType+localName+"=="+Common.getUserPhone());
									
									if(localType!=0){
									
										HttpKit httpKit = HttpKit.get("System/Userjie/slaunch/alt/json");
										httpKit.putParmater("subscribeID", subscribeId);
										Log.d("messthread", localType+"http   localType");
										httpKit.putParmater("PrivateLocalType", localType);
										httpKit.putParmater("cname", localName);
										httpKit.putParmater("publishUserId", Common.getUserPhone());
										UtilLog.log("messthread", "转交平台");
										UtilThread.openThread(httpKit,new UtilThread.HttpResult() {
											@Override
											public void success(String successResult) {
												UtilLog.log("messthread", "successResult"+successResult);
											}
											@Override
											public void fail(String failsResult) {
												UtilLog.log("messthread", "failsResult"+failsResult);
											}
										});
										
									}
									
									
									
								}
							}
						}
						@Override
						public void fail(String failsResult) {
							
						}
						
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			};
		}.start();
	}
}
