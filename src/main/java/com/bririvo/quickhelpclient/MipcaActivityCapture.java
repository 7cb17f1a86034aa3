/*
 * Scans a QR code from the live camera preview and returns its text. onResume opens the camera,
 * reads its preview size and registers this activity for every preview frame. The surface
 * callbacks attach the preview display once both the camera and the surface exist, in either
 * order. The first frame that decodes releases the camera, sets RESULT_OK with the text and
 * finishes; onPause releases any open camera.
 */
package com.bririvo.quickhelpclient;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：相机预览的每一帧(NV21)用 zxing 解码，解出的文字(师傅电话)以 "result" 返回
 */
public class MipcaActivityCapture extends QuickHelpBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	private SurfaceHolder mHolder;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed, so onResume knows whether the display
	 * can be attached yet.
	 */
	private boolean mBlnHasSurface;
	private Camera mCamera;
	/**
	 * Preview size read when the camera opens; onPreviewFrame uses it to read the frame bytes, so
	 * it must match the active preview size.
	 */
	private Camera.Size mSize;
	private QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_capture);
	}

	@Override
	public void findViews()
	{
		super.findViews();
		mTxtHeadTitle.setText("扫一扫");
		mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
	}

	@Override
	public void setListener()
	{
		super.setListener();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			mCamera = Camera.open();
			mSize = mCamera.getParameters().getPreviewSize();
			mCamera.setPreviewCallback(this);
			// 还没有画面时先开预览，画面建好后在 surfaceCreated 里补上
			if (mBlnHasSurface)
				mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e)
		{
			// Any failure, including Camera.open throwing while the camera is in use, releases
			// whatever was opened and leaves the screen.
			closeCamera();
			makeToast("打开摄像头失败");
			finish();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		closeCamera();
	}

	private void closeCamera()
	{
		if (mCamera != null)
		{
			// The callback is cleared before stopping, so no further frames reach this activity
			// after release.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		// NV21 的前 width*height 个字节就是亮度
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mSize.width, mSize.height, 0, 0, mSize.width, mSize.height, false);
		try
		{
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Releasing first stops later frames from decoding again and producing a second
			// result.
			closeCamera();
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e)
		{
			// 这一帧没有认出二维码，等下一帧
		} finally
		{
			// Clears the reader's state between frames, whether the decode succeeded or failed.
			mReader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mBlnHasSurface = true;
		if (mCamera != null)
		{
			try
			{
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mBlnHasSurface = false;
	}
}
