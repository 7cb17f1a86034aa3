/*
 * Checks an order's status five minutes after it is placed and acts on the result. checkIsGet
 * sleeps on its own thread, requests the order detail and reads the status of the first returned
 * record. Status 4 sends a one-time "unshow" request, and its success schedules another delayed
 * check. Status 1 shows a hint and forwards the order with the chosen area level and name, plus
 * the user's phone. The shared id set keeps the status-4 request from repeating for the same
 * order.
 */
package com.bririvo.quickhelpclient.util;

import android.content.Context;
import android.util.Log;

import com.bririvo.quickhelpclient.Common;
import com.bririvo.quickhelpclient.R;
import com.bririvo.quickhelpclient.model.Subscribe;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilMessage;
import com.example.baseprojct.util.UtilThread;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UtilSubscribleNotice {

	/**
	 * The orders whose "unshow" request was sent, so each order gets it once (read and written on
	 * the main thread, in the request callbacks).
	 */
	static Set<Object> unshownSubscribeIds = new HashSet<Object>();
	/**
	 * 描述：
	 * 		检测预定单是否被接着
	 */
	public static void checkIsGet(final Object subscribeID, final Context mContext,final String mStrSelectedProvince,final String mStrSelectedCity,final String mStrSelectedDistrict) {
		new Thread() {
			@Override
			public void run() {
				try {
					// 300000 ms is five minutes. An interrupt during this wait ends the thread
					// before any request is made.
					sleep(300000);
					Log.d("messthread", Thread.currentThread().getName() + "线程启动");
					
					Constant.getShare(mContext);
					// For a province ending in 四川省 the request targets the district level (type
					// 3); any other province uses the city level (type 2). Each check keeps its own.
					final int localType;
					final String localName;
					if (mStrSelectedProvince.endsWith("四川省")) {
						localType = 3;// 县级
						localName = mStrSelectedDistrict;
					} else {
						localType = 2;// 市级
						localName = mStrSelectedCity;
					}
					Log.d("messthread", localType + "localType"
							+ "LOCAL_NAME" + localName);
					
					HttpKit mHttpKit_OrderDetail = HttpKit
							.get(mContext
									.getString(R.string.http_subscribe_detail));
					// A failed detail request is ignored below, so no further check is scheduled
					// for this order.
					mHttpKit_OrderDetail.putParmater("subscribeID", subscribeID);
					UtilThread.openThread(mHttpKit_OrderDetail,
							new UtilThread.HttpResult() {

								@Override
								public void success(String successResult) {

									List<Subscribe> listSubscribe = UtilJson
											.getArrayModel(successResult,
													new TypeToken<List<Subscribe>>() {
													}.getType());

									// A null or empty result ends the check silently; only the
									// first record is examined.
									if (listSubscribe != null
											&& listSubscribe.size() > 0) {

										Subscribe sub = listSubscribe.get(0);
										
										UtilLog.log("messthread", "subscribe.SUBSCRIBE_TYPE_MERCHANT3subscribe.StatusType"
														+ sub.StatusType+ "==subscribeID"+ subscribeID);
										
										
										// Status type 4 triggers the "unshow" request only the
										// first time for this order. Its success callback starts a
										// new delayed check, which repeats the wait.
										if (sub.StatusType == 4
												&& !unshownSubscribeIds.contains(subscribeID)) {
											
											HttpKit mHttpKitOver = HttpKit
													.get("System/Userjie/unshowlaunch/alt/json");
											mHttpKitOver.putParmater("subscribeID",
													subscribeID);

											UtilThread.openThread(mContext,
													mHttpKitOver,
													new UtilThread.HttpResult() {

														@Override
														public void success(
																String successResult) {
															UtilLog.log("messthread", "successResult-------");
															checkIsGet(subscribeID,mContext,mStrSelectedProvince,mStrSelectedCity,mStrSelectedDistrict);
														}

														@Override
														public void fail(
																String failsResult) {
															UtilLog.log("messthread", "failsResult-------");
														}
													});
											// The id is recorded as soon as the request is sent,
											// not when it succeeds, so a failed unshow request is
											// never sent again for this order.
											unshownSubscribeIds.add(subscribeID);
										} else {
											// Any status other than 1 and 4, or 4 for an order
											// already handled, does nothing and schedules no
											// further check.
											if (sub.StatusType == 1) {
												UtilLog.log("messthread",subscribeID + "====" + localType
																+ localName
																+ "=="
																+ Common.getUserPhone());

												// localType is always set to 2 or 3 before this
												// point, so this check always passes.
												if (localType != 0) {

													// 未被抢单的时候提示
													UtilMessage.hintMessage(mContext,mContext.getString(R.string.str_no_master_respond));

													HttpKit mHttpKitOver = HttpKit
															.get("System/Userjie/slaunch/alt/json");
													mHttpKitOver.putParmater("subscribeID",subscribeID);
													Log.d("messthread", localType
																	+ "http   localType");
													// The server receives the level (2 for city, 3 for
													// district), the matching place name, and the user's
													// phone as the publisher.
													mHttpKitOver.putParmater("PrivateLocalType",localType);
													mHttpKitOver.putParmater("cname",localName);
													mHttpKitOver.putParmater("publishUserId",Common.getUserPhone());
													UtilLog.log("messthread", "转交平台");
													UtilThread.openThread(mContext,mHttpKitOver,new UtilThread.HttpResult() {

																@Override
																public void success(String successResult) {
																	UtilLog.log("messthread", "successResult");
																}

																@Override
																public void fail(String failsResult) {
																	// Only a failed forward is shown to the user;
																	// success is just logged.
																	UtilMessage.hintMessage(mContext, failsResult);
																}
															});
												}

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
			}
		}.start();
	}
}
