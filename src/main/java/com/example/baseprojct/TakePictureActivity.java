/*
 * Camera screen that previews and saves one JPEG photo to the file named in the "path" extra.
 * onResume opens and rotates the camera, and the preview starts once both camera and surface
 * exist, whichever comes last. Confirm takes one picture, whose callback writes the bytes and
 * returns RESULT_OK with the same path. Any failure returns RESULT_CANCELED, and the screen
 * finishes either way.
 */
package com.example.baseprojct;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.example.baseprojct.util.UtilFile;
import com.example.baseproject.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照界面：预览相机，拍下的 jpg 写到 intent 里 "path" 指定的文件，返回 RESULT_OK 和 "path"
 */
public class TakePictureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private String mStrPath;
	/**
	 * Set when a capture starts and never cleared, because the screen finishes after saving; it
	 * stops repeated taps from starting a second capture.
	 */
	private boolean mBlnTaking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_picture);
		mStrPath = getIntent().getStringExtra("path");
		SurfaceView surface = (SurfaceView) findViewById(R.id.take_picture);
		surface.getHolder().addCallback(this);
		findViewById(R.id.take_picture_btn_back).setOnClickListener(this);
		findViewById(R.id.take_picture_btn_sure).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
			// This turns only the on-screen preview by 90 degrees; the JPEG bytes are written
			// unchanged.
			mCamera.setDisplayOrientation(90);
			// mHolder is non-null only between surfaceCreated and surfaceDestroyed.
			if (mHolder != null) {
				startPreview();
			}
		} catch (Exception e) {
			// A failed open leaves mCamera null, so confirm does nothing and no message is shown.
			mCamera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview() {
		try {
			// The display has to be set before startPreview; failures are swallowed, so the
			// preview may simply stay blank.
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.take_picture_btn_back) {
			finish();
		} else if (id == R.id.take_picture_btn_sure && mCamera != null && !mBlnTaking) {
			mBlnTaking = true;
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					savePicture(data);
				}
			});
		}
	}

	private void savePicture(byte[] data) {
		try {
			File file = new File(mStrPath);
			UtilFile.checkIsExit(file);
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			Intent intent = new Intent();
			// The caller's own path is returned, not a new file name.
			intent.putExtra("path", mStrPath);
			setResult(RESULT_OK, intent);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
