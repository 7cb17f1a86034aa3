/*
 * Checks the installed app version against the latest one reported by the server, offers an
 * upgrade, downloads the new APK with a progress dialog and then hands it to the system installer.
 * Control runs checkVersion → selectBanben, which reads versionName → selectBanben_service, which
 * queries the server, stores the download URL and compares versions with getVersionInt →
 * createDialog for confirmation → download, which starts a worker thread running
 * getFileFromServer. That thread reports to mHandle through HTTP_MAX, HTTP_PROGRESS and HTTP_OVER
 * messages, and mHandle updates the progress views and finally calls installApk. The worker thread
 * and the main thread share mIntLength, fileDownloaded and the cancel flag mBlnIsStop, while
 * download sets the dialog fields that the handler reads.
 */
package com.bririvo.quickhelpclient.util.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.quickhelpclient.R;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilMessage;
import com.example.baseprojct.util.UtilThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

//这是一个版本升级对话框
public class DialogBanBenLv
{

	private Activity mActivity;
	private Window win;
	private AlertDialog dia;
	private TextView txt_baifenbi;
	private ProgressBar progress;
	private TextView txt_quxiao;
	private File fileDownloaded;
	/**
	 * Set by the cancel text in the progress dialog; the download loop checks it before writing
	 * each chunk and skips HTTP_OVER when it is set.
	 */
	private boolean mBlnIsStop = false;
	/**
	 * Whatever getContentLength returned, so -1 when the server sends no length.
	 */
	private int mIntLength;//这是获得服务器文件的字节数
	/**
	 * Filled from the "updateurl" field of the version response before the confirm dialog appears,
	 * and read by the download thread.
	 */
	private String mStrApkPath;//这是新版本apk的下载地址

	private final static int HTTP_MAX = 0;
	private final static int HTTP_PROGRESS = 1;
	private final static int HTTP_OVER = 2;
	/**
	 * A Handler built with no Looper argument is tied to the thread that creates this object, so
	 * the messages sent by the download thread are handled there and can touch the views.
	 */
	private Handler mHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HTTP_MAX:
					progress.setMax(mIntLength);
					break;
				case HTTP_PROGRESS:
					// The cumulative byte count, boxed as an Integer by the download loop. For
					// example, 512000 of 1024000 bytes sets the bar to 512000 and shows 50%.
					int nowProgress = (Integer) msg.obj;
					progress.setProgress(nowProgress);
					// In long, and 0 while the server gives no length.
					int nowPer = mIntLength > 0 ? (int) (nowProgress * 100L / mIntLength) : 0;
					txt_baifenbi.setText(nowPer + "%");
					break;
				// HTTP_OVER is sent only when the loop ended without a cancel. The progress dialog
				// closes and the installer opens on the saved file.
				default:
					UtilMessage.hintMessage(mActivity, "你已经下载完成");
					dia.dismiss();
					installApk(fileDownloaded);
					break;
			}
		}
	};

	/**
	 * Private, so instances come only from checkVersion, which starts the check immediately.
	 */
	private DialogBanBenLv(Activity activity)
	{
		mActivity = activity;
	}

	public static void checkVersion(Activity activity)
	{
		new DialogBanBenLv(activity).selectBanben();
	}

	/**
	 * 创建版本升级的对话框
	 */
	public void createDialog()
	{
		// This local dia hides the field of the same name, so both buttons below close this
		// confirm dialog and not the progress dialog that download stores in the field.
		final AlertDialog dia = new AlertDialog.Builder(mActivity).create();
		dia.show();
		Window win = dia.getWindow();
		win.setContentView(R.layout.dialog_layout);
		final Button btnCancel = (Button) win.findViewById(R.id.btn_quxiao);
		final Button btnSure = (Button) win.findViewById(R.id.btn_quedin);

		// Returning false lets the click listener still fire; the text colour changes on press and
		// changes back on release.
		btnCancel.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					btnCancel.setTextColor(mActivity.getResources().getColor(R.color.text_hei));
				} else if (action == MotionEvent.ACTION_UP)
				{
					btnCancel.setTextColor(mActivity.getResources().getColor(R.color.color_base_green));
				}
				return false;
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dia.dismiss();
			}
		});
		btnSure.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					btnSure.setTextColor(mActivity.getResources().getColor(R.color.text_hei));
				} else if (action == MotionEvent.ACTION_UP)
				{
					btnSure.setTextColor(mActivity.getResources().getColor(R.color.color_base_green));
				}
				return false;
			}
		});

		btnSure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// download() replaces the field dia with the progress dialog, while dismiss() here
				// acts on the local confirm dialog, so only the confirm dialog closes.
				download();
				dia.dismiss();
			}
		});

	}

	private int getVersionInt(String version)
	{
		// 把版本号转换成整数以便比较（每段小于1000）
		String[] versions = version.split("\\.");
		// Parses "1.2.3" as 1*1000000 + 2*1000 + 3 = 1002003. A version with fewer than three
		// parts or a part that is not a number throws, and selectBanben_service catches that and
		// shows its failure toast.
		return Integer.parseInt(versions[0]) * 1000000 + Integer.parseInt(versions[1]) * 1000 + Integer.parseInt(versions[2]);
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	private void download()
	{
		dia = new AlertDialog.Builder(mActivity).create();
		dia.show();
		win = dia.getWindow();
		win.setContentView(R.layout.dialog_jd_layout);

		progress = (ProgressBar) win.findViewById(R.id.progressBar1);
		txt_baifenbi = (TextView) win.findViewById(R.id.txt_jindu);
		txt_quxiao = (TextView) win.findViewById(R.id.txt_qux);

		txt_quxiao.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mBlnIsStop = true;
				dia.dismiss();
			}
		});

		// The network read runs off the main thread, and every UI change goes back through
		// mHandle.
		new Thread()
		{
			public void run()
			{
				try
				{
					getFileFromServer(mStrApkPath);
				} catch (Exception e)
				{
					e.printStackTrace();
					// The progress dialog closes and the user is told.
					mHandle.post(new Runnable()
					{
						public void run()
						{
							dia.dismiss();
							UtilMessage.hintMessage(mActivity, "下载失败");
						}
					});
				}
			}
		}.start();

	}

	/**
	 * 安装下载好的apk
	 * 
	 * @param file
	 */
	private void installApk(File file)
	{
		Intent install = new Intent();
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 调用系统安装新版本
		install.setAction(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mActivity.startActivity(install);
	}

	/**
	 * 下载
	 * 
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public File getFileFromServer(String path) throws Exception
	{

		// 如果相等的话表示sdcard存在
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// 拿到URL
			URL url = new URL(path);
			// 获取连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set; the reads below have no timeout.
			conn.setConnectTimeout(5000);

			// 获取到文件的大小
			mIntLength = conn.getContentLength();

			// 获取输入流
			InputStream is = conn.getInputStream();
			// 创建保存的文件
			fileDownloaded = new File(Environment.getExternalStorageDirectory(), "快帮.apk");
			// 创建一个文件流
			FileOutputStream fos = new FileOutputStream(fileDownloaded);
			BufferedInputStream bis = new BufferedInputStream(is);
			// 发送一个消息到主线程是的maxprogress变成文件长度
			Message msgMax = mHandle.obtainMessage();
			msgMax.what = HTTP_MAX;
			mHandle.sendMessage(msgMax);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// 设置进加载进度
			// 循环判断是否下载完成
			while ((len = bis.read(buffer)) != -1 && !mBlnIsStop)
			{
				fos.write(buffer, 0, len);
				total += len;
				Message msg = mHandle.obtainMessage();
				msg.what = HTTP_PROGRESS;
				msg.obj = total;
				mHandle.sendMessage(msg);
			}
			// 取消下载时不安装未下载完的文件
			if (!mBlnIsStop)
			{
				mHandle.sendEmptyMessage(HTTP_OVER);
			}
			fos.close();
			bis.close();
			is.close();

			return fileDownloaded;
		}
		// When external storage is not mounted, no file is written and no message is sent to the
		// handler.
		return null;
	}

	/**
	 * 检查是否是最新版本
	 */
	public void selectBanben()
	{
		try
		{
			// 获取软件版本号
			PackageManager manager = mActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
			String version = info.versionName;
			// An empty versionName gives the toast below; a null one throws in length() and
			// reaches the same toast through the catch.
			if (version.length() != 0)
			{
				selectBanben_service(version);
			} else
			{
				Toast.makeText(mActivity, "获取版本号失败", 3).show();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(mActivity, "获取版本号失败", 3).show();
		}
	}

	private void selectBanben_service(final String version)
	{
		// The version query carries the appKey parameter; success and fail are called back by
		// UtilThread.
		HttpKit httpKit = HttpKit.get("BusinessCenter/Hotelupapp/upDateApp/alt/json");
		httpKit.putParmater("appKey", "YOUR_APP_KEY");
		UtilThread.openThread(mActivity, httpKit, new UtilThread.HttpResult()
		{

			@Override
			public void success(String successResult)
			{
				try
				{
					// "lastest" is read with exactly that spelling; a missing key makes
					// getVersionInt throw, which ends in the failure toast.
					HashMap<String, Object> map = UtilJson.getModel(successResult, HashMap.class);
					String versionmax = (String) map.get("lastest");
					mStrApkPath = (String) map.get("updateurl");
					int max = getVersionInt(versionmax);
					int now = getVersionInt(version);
					// The upgrade dialog appears only when the server version is strictly greater,
					// so an equal version counts as up to date.
					if (max > now)
					{
						createDialog();
					} else
					{
						Toast.makeText(mActivity, "已是最新版本", 3).show();
					}
				} catch (Exception e)
				{
					Toast.makeText(mActivity, "查询版本失败", 3).show();
				}
			}

			@Override
			public void fail(String failsResult)
			{
				Toast.makeText(mActivity, "查询版本失败", 3).show();
			}
		});
	}

}
