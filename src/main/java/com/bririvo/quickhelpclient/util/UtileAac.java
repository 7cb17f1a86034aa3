/*
 * Records microphone audio to AAC files while a button is held down. The constructor attaches a
 * touch listener. A press runs start, which builds a fresh recorder through init and starts a
 * one-second timer. release stops both the recorder and the timer. Timer ticks pass through the
 * handler to the progress callback, and lifting the finger passes the current file to success.
 */
package com.bririvo.quickhelpclient.util;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.example.baseprojct.exception.CrashHanlder;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilMessage;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：
 *  - 录音工具类
 */
public class UtileAac {
	/**
	 * %s is filled with the current time in milliseconds, so a press at 12345 ms writes
	 * QuickHelp/12345.aac under the cache path.
	 */
	private String basePath=UtilFile.CACH_ACC_PATH+"QuickHelp/%s.aac";//录音文件目录
	
	private int mIntTime;//录音时间
	private MediaRecorder mRecorder;
	private Timer mTimer;
	private boolean mBlnIsStart=false;
	
	private View view;//按钮
	
	private LoadAcc mLoad;//录音回调
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The handler belongs to the thread that built this object, so progress arrives there
			// rather than on the timer's thread.
			mLoad.progress(msg.what);
		}
	};
	
	private File mFile;//录音文件
	
	
	
	/**
	 * Pressing the button starts recording and releasing it stops and delivers the file. Returning
	 * false leaves the event to other handlers. A cancelled gesture stops the recording and
	 * delivers nothing.
	 */
	public UtileAac(View mBtnAcc, LoadAcc loadAcc) {
		view=mBtnAcc;
		mLoad=loadAcc;
		mBtnAcc.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				UtilLog.log("AcckeyDown", ""+event.getAction());
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						start();
						break;
					case MotionEvent.ACTION_UP:
						UtilMessage.hintMessage(view.getContext(), "录音结束");
						release();
						// If prepare failed the file is null: no recording.
						mLoad.success(mFile);
						break;
					case MotionEvent.ACTION_CANCEL:
						release();
						break;
				}
				return false;
			}
		});
	}
	private void init(){
		// Any recorder left from an earlier press is stopped and freed before a new one replaces
		// it.
		if(mRecorder!=null){
			release();
		}
		mRecorder = new MediaRecorder();  
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);  
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mIntTime=0;
		mTimer=new Timer();
	}
	private void start(){
		
		mBlnIsStart =true;
		UtilLog.log("accEception",UtilFile.CACH_BASE_PATH);
		String mPath=String.format(basePath,System.currentTimeMillis());
		init();
		// Only one recording is kept: the file delivered by the previous press is deleted when the
		// next one starts.
		if(mFile!=null&&mFile.exists()){
			mFile.delete();
		}
		mFile=new File(mPath);
		UtilLog.log("accEception",mFile.getName());
		File file2=mFile.getParentFile();
		if(!file2.exists()){
			file2.mkdirs();
		}
		if (!file2.exists()) {
			file2.delete();
			file2.mkdirs();
		}
		mRecorder.setOutputFile(mPath); 
		try {
			UtilMessage.hintMessage(view.getContext(), "录音开始");
			mRecorder.prepare();  
			mRecorder.start();  
			
			
			// The first tick runs at once, then one every 1000 ms, giving progress values 0, 1, 2
			// and so on.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(mIntTime++);
					UtilLog.log("accEception", mIntTime+"=====");
				}
			}, 0, 1000);
		} catch (IOException e) {
			
			UtilLog.log("accEception", CrashHanlder.getException(e));
			// No timer is scheduled in this case, and the recorder object stays set until release
			// frees it.
			mFile = null;
		}  
	}
	
	/**
	 * 描述：
	 *  - 停止录音
	 */
    public void release(){
    	mBlnIsStart =false;
    	if (mRecorder != null) {
        	// init creates a timer with every recorder, so the timer is non-null whenever the
        	// recorder is.
        	mTimer.cancel();
        	// Stopping finishes the file; it throws when nothing was recorded.
        	try {
        		mRecorder.stop();
        	} catch (RuntimeException e) {
        	}
            mRecorder.release();  
            // Clearing the field lets a second release, or the next init, skip this block.
            mRecorder = null;
        }  
    }
    /**
     * 录音回调
     */
    public interface LoadAcc{
    	/**
    	 * 描述：
    	 * 	 - 录音完成
    	 * @param mFile 录音文件
    	 */
    	void success(File mFile);
    	/**
    	 *  - 进度回调 
    	 * @param time 从0开始 每1秒回调
    	 */
    	void progress(int time);
    }
}
