/*
 * Shows a dialog that cannot be cancelled. It asks a server for the latest version and compares
 * that with the installed package's versionName. If the server's version is newer, it offers to
 * download the APK and hand it to the system installer. The constructor inflates the layout, and
 * findViews starts the version request, so the check begins as soon as the object is built. The
 * caller's VersionCallBack parses the raw response into a ServerVersion, which supplies both the
 * version to compare and the download URL. A download that fails after the connection opens goes
 * through mHandler, which counts attempts and calls downApk again until it gives up and closes.
 */
package com.example.baseprojct.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.baseprojct.exception.CrashHanlder;
import com.example.baseprojct.interf.IUiUtile;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilMessage;
import com.example.baseprojct.util.UtilThread;
import com.example.baseproject.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检查与升级对话框
 */
public class UtilVersionUpdate extends AlertDialog implements IUiUtile, View.OnClickListener {
    private Context                  mContext;
    private View                     mFatherView;
    /**
     * Each message comes from a failed stream save. The handler shows the attempt number and
     * restarts the download. mIntDownCount lives in this anonymous handler, so it persists across
     * retries for the life of the dialog.
     */
    private Handler                  mHandler  = new Handler() {
                                                   private int mIntDownCount = 0;

                                                   @Override
                                                   public void handleMessage(Message msg) {
                                                       // The check runs before the increment. Failures seen
                                                       // with counts 0, 1, 2 and 3 each retry and show
                                                       // attempts 1 to 4. Once the count reaches 4, the
                                                       // next failure shows the give-up message instead.
                                                       if (mIntDownCount <= 3) {
                                                           UtilMessage
                                                               .hintMessage(
                                                                            mContext,
                                                                            String
                                                                                .format(
                                                                                        "服务器断开连接，正在第%d次重新下载",
                                                                                        ++mIntDownCount));
                                                           downApk();
                                                       } else {
                                                           UtilMessage
                                                               .hintMessage(mContext, "已经连续下载失败了三次，请稍后再试");
                                                           dismiss();
                                                       }
                                                   };
                                               };
    private VersionCallBack          mCallBack;
    /**
     * Stays null until checkVersion's success callback creates it. downApk reads ApkPath from it,
     * and the update button is reachable only through the result panel, which that same callback
     * reveals.
     */
    private ServerVersion            mServerVersion;
    /**
     * Local target of the current download, reset by each downApk call and later given to the
     * installer intent.
     */
    private File                     file;

    private LinearLayout             mLlyDown;
    private RoundProgress            mProgress;

    private LinearLayout             mLlyCheck;
    private RelativeLayout           mRlyResult;
    private TextView                 mTxtNowVersion;
    private TextView                 mTxtNewVersion;
    private TextView                 mTxtNewDesc;
    private TextView                 mBtnUpdate;
    private TextView                 mBtnCancel;

    private HttpKit                  mHttpGetVersion;

    /**
     * Fields are assigned before findViews runs, because findViews looks up views in mFatherView
     * and starts checkVersion, whose callbacks use mContext and mCallBack.
     */
    public UtilVersionUpdate(Context context, HttpKit httpGetVersion, VersionCallBack versionCallBack) {
        super(context);
        mHttpGetVersion = httpGetVersion;
        this.mCallBack = versionCallBack;
        this.mFatherView = View.inflate(context, R.layout.dialog_version_check, null);
        this.mContext = context;
        setView(mFatherView);
        setTitle("版本升级");
        initObject();
        findViews();
        setListener();
    }

    /**
     * 初始化工具、性质等参数
     */
    @Override
    public void initObject() {
        // The back key does not close the dialog. It closes only through the cancel button or the
        // dismiss calls in the check and download paths.
        setCancelable(false);
    }

    /**
     * 获取元件对象
     */
    @Override
    public void findViews() {
        mLlyDown = (LinearLayout) mFatherView.findViewById(R.id.version_lly_check_down);
        mLlyCheck = (LinearLayout) mFatherView.findViewById(R.id.version_lly_check);
        mRlyResult = (RelativeLayout) mFatherView.findViewById(R.id.version_lly_check_result);
        mTxtNowVersion = (TextView) mFatherView.findViewById(R.id.version_check_txt_old_version);
        mTxtNewVersion = (TextView) mFatherView.findViewById(R.id.version_check_txt_new_version);
        mTxtNewDesc = (TextView) mFatherView.findViewById(R.id.version_check_txt_desc);
        mBtnUpdate = (TextView) mFatherView.findViewById(R.id.version_check_btn_update);
        mBtnCancel = (TextView) mFatherView.findViewById(R.id.version_check_btn_cancel);
        mProgress = (RoundProgress) mFatherView.findViewById(R.id.version_check_progress);
        // Starts the network check during construction, so callers only create and show the
        // dialog.
        checkVersion();
    }

    /**
     * 设置事件接收监听
     */
    @Override
    public void setListener() {
        mBtnCancel.setOnClickListener(this);
        mBtnUpdate.setOnClickListener(this);
    }

    /**
     * 统一处理点击事件消化类
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.version_check_btn_cancel:
            dismiss();
            break;
        case R.id.version_check_btn_update:
            // The result panel is swapped for the progress panel before downloading, so the
            // RoundProgress is visible while bytes arrive.
            mRlyResult.setVisibility(View.GONE);
            mLlyDown.setVisibility(View.VISIBLE);
            downApk();
            break;
        default:
            break;
        }
    }

    /**
     * 下载APK
     */
    private void downApk() {
        // Only the last path segment of the URL is kept. For example, ApkPath
        // ".../files/app-2.apk" gives "app-2.apk", which is then placed under
        // UtilFile.CACH_BASE_PATH.
        file = new File(mServerVersion.ApkPath);
        file = new File(UtilFile.CACH_BASE_PATH, file.getName());
        new Thread() {
            @Override
            public void run() {
                try {
                    URL uri = new URL(mServerVersion.ApkPath);
                    HttpURLConnection con = (HttpURLConnection) uri.openConnection();
                    // Sets the progress scale to the Content-Length byte count that saveFile
                    // advances through. HttpURLConnection reports -1 when the server sends no
                    // length.
                    mProgress.setMax(con.getContentLength());
                    try {
                        UtilFile.saveFile(con.getInputStream(), file, mProgress);
                        dismiss();
                        Intent intent = new Intent();
                        // The flag lets startActivity work when mContext is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        // The APK MIME type routes the intent to the system package installer.
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        // A failure while streaming goes to the retry handler rather than straight
                        // to the user.
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    // Failures in building the URL or opening the connection are logged and
                    // reported as a network problem with no retry. Posting through mHandler runs
                    // the hint and dismiss on the handler's thread.
                    UtilLog.log("downapk", e == null ? "null" : CrashHanlder.getException(e),
                                "httpException");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UtilMessage.hintMessage(mContext, "请检查网络是否连接");
                            dismiss();
                        }
                    });
                }
            };
        }.start();
    }

    /**
     * 将版本名转换为可比较的数字：前三段，每段取开头的数字（小于1000），缺的段为0
     */
    private int getVersionNumber(String versionName) {
        // Trace: "2.10.3-beta" splits into "2", "10" and "3-beta", giving digits 2, 10 and 3. The
        // result is ((0*1000+2)*1000+10)*1000+3 = 2010003. "1.2" has no third part, so it becomes
        // 1002000.
        String[] parts = versionName.split("\\.");
        int versionNumber = 0;
        for (int i = 0; i < 3; i++) {
            // The regex keeps only the leading digit run. A segment such as "v1" keeps nothing and
            // counts as 0.
            String digits = i < parts.length ? parts[i].replaceAll("^(\\d*).*$", "$1") : "";
            // Each segment takes three decimal places, so ordering holds only while every segment
            // stays below 1000.
            versionNumber = versionNumber * 1000 + (digits.length() == 0 ? 0 : Integer.parseInt(digits));
        }
        return versionNumber;
    }

    /**
     * 获取当前版本信息
     */
    private PackageInfo getNowVersion() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Looks up the running app's own package. On NameNotFoundException the method returns
            // null.
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo;
    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        UtilThread.openThread(mHttpGetVersion, new UtilThread.HttpResult() {
            @Override
            public void success(String successResult) {
                mServerVersion = new ServerVersion();
                // The callback must fill versionName, ApkPath and versionDescrible. versionName is
                // parsed right after this call.
                mCallBack.getData(successResult, mServerVersion);
                int serverNo = getVersionNumber(mServerVersion.versionName);
                PackageInfo info = getNowVersion();
                int nowVersion = getVersionNumber(info.versionName);
                // The comparison is strict, so an equal or lower server version shows the
                // already-latest hint and closes the dialog.
                if (serverNo > nowVersion) {
                    mRlyResult.setVisibility(View.VISIBLE);
                    mLlyCheck.setVisibility(View.GONE);
                    mTxtNewDesc.setText(mServerVersion.versionDescrible);
                    mTxtNewVersion.setText(mServerVersion.versionName);
                    mTxtNowVersion.setText(info.versionName);
                } else {
                    UtilMessage.hintMessage(mContext, "已是最新版本");
                    dismiss();
                }
            }

            @Override
            public void fail(String failsResult) {
                // The failure text from HttpResult is shown as received, then the dialog closes.
                UtilMessage.hintMessage(mContext, failsResult);
                dismiss();
            }
        });
    }

    /**
     * Implemented by the caller to parse the raw response into the given ServerVersion. It is
     * called once per successful check.
     */
    public interface VersionCallBack {
        public void getData(String result, ServerVersion version);
    }

    /**
     * An inner class without a constructor. Its fields start null until VersionCallBack.getData
     * assigns them.
     */
    public class ServerVersion {
        public String versionName;
        public String ApkPath;
        public String versionDescrible;
    }

}
