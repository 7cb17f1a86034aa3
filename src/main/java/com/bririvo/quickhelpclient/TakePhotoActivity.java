/*
 * Relays an image pick. On first creation it launches the image selector; when that returns a
 * picked image, it copies the image to a local file and returns that file's absolute path under
 * "path". Otherwise it returns RESULT_CANCELED, and it finishes in every case.
 */
package com.bririvo.quickhelpclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bririvo.quickhelpclient.util.ImagSelect;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.util.UtilMessage;

import java.io.File;

/**
 * 相册选图：打开相册，把选中的图片复制成本地文件，以 "path" 返回给调用者
 */
public class TakePhotoActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Skipped when restored from saved state, so a recreated activity does not launch a second
		// selector.
		if (savedInstanceState == null)
		{
			ImagSelect.IMG_SELECT(this, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// All four checks must pass; a cancelled pick, another request code or an intent without a
		// URI falls to RESULT_CANCELED.
		if (requestCode == ImagSelect.RESULT_SELECT_IMG && resultCode == RESULT_OK && data != null && data.getData() != null)
		{
			try
			{
				// 复制为上传大小以内的本地图片
				File file = UtilFile.getFile(data.getData(), getContentResolver());
				Intent intent = new Intent();
				intent.putExtra("path", file.getAbsolutePath());
				setResult(RESULT_OK, intent);
			} catch (Exception e)
			{
				UtilMessage.hintMessage(this, "读取图片失败");
				setResult(RESULT_CANCELED);
			}
		} else
		{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
