/*
 * Runs an Alipay payment and reports the outcome on the main thread. payMoney builds the order
 * string and calls the SDK's blocking pay on a new thread. It then posts to a main-looper handler,
 * which reads resultStatus and memo from the result string and calls success or fail.
 */
package com.bririvo.quickhelpclient.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付：拼订单信息，交给支付宝SDK，结果回到主线程
 */
public class UtilAlipay
{
	/**
	 * Both methods run on the main thread, through the handler in payMoney.
	 */
	public interface ApliPayCallBack
	{
		void success();

		void fail(String failString);
	}

	public static void payMoney(final Activity activity, String subject, String body, float price, final ApliPayCallBack callBack)
	{
		final String orderInfo = getOrderInfo(subject, body, price);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread()
		{
			@Override
			public void run()
			{
				// pay 会一直阻塞到支付结束，所以不能在主线程调用
				final String result = new PayTask(activity).pay(orderInfo);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Only a resultStatus of 9000 counts as success; any other value, or a
						// missing one, goes to fail.
						if ("9000".equals(getValue(result, "resultStatus")))
						{
							callBack.success();
						} else
						{
							String memo = getValue(result, "memo");
							// A missing or empty memo falls back to a generic failure text.
							callBack.fail(memo == null || memo.length() == 0 ? "支付失败" : memo);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 订单信息。商户号(partner、seller_id)、notify_url 和签名(sign、sign_type)不在客户端：
	 * 真正的订单由服务器用商户私钥签名，本应用不持有任何密钥，这里不签名。
	 */
	private static String getOrderInfo(String subject, String body, float price)
	{
		// Month, day, hour, minute and second digits followed by a random 0 to 9999 with no
		// padding, so the length of the number varies.
		String tradeNo = new SimpleDateFormat("MMddHHmmss", Locale.CHINA).format(new Date()) + new Random().nextInt(10000);
		// Each value is wrapped in double quotes and the pairs are joined by &. For example, price
		// 12.5f becomes total_fee="12.50", because US locale always prints a dot.
		return "out_trade_no=\"" + tradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + String.format(Locale.US, "%.2f", price) + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}

	/** 取 key={value} 中的 value */
	private static String getValue(String result, String key)
	{
		// For a result containing resultStatus={9000} this returns "9000"; memo={} gives an empty
		// string, and a key that is not there gives null.
		int start = result.indexOf(key + "={");
		if (start < 0)
			return null;
		start += key.length() + 2;
		return result.substring(start, result.indexOf("}", start));
	}
}
