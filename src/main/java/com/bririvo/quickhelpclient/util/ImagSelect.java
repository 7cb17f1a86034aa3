/*
 * Starts image capture or gallery selection from an activity or a fragment, using fixed request
 * codes so onActivityResult can tell the two apart. Photo files are named by the current
 * millisecond under the image cache path. The camera variant returns that file so the caller can
 * read it when the result arrives. The TakePictureActivity variants pass only the path as an
 * extra.
 */
package com.bririvo.quickhelpclient.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.example.baseprojct.TakePictureActivity;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.util.UtilMessage;

import java.io.File;

public class ImagSelect {
	/**相册选择*/
	public static final int RESULT_SELECT_IMG=1;
	/**拍照*/
	public static final int RESULT_TAKE_PICTURE=0;
	/**普通图片拍照*/
	public static File IMG_CAPTURE(Activity activity,Fragment fragment){
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		File file=new File(String.format(UtilFile.CACH_IMG_PATH+"/%s.jpg",System.currentTimeMillis()));
		UtilFile.checkIsExit(file);
		File parFile=file.getParentFile();
		// If the cache directory is still missing after the check, the camera is not started and
		// null is returned to the caller.
		if (parFile.exists()) {
			Uri uri=Uri.fromFile(file);
			// A null activity selects the fragment, so at least one of the two must be non-null.
			if(activity==null){
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				fragment.startActivityForResult(intent, RESULT_TAKE_PICTURE);
			}else {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				activity.startActivityForResult(intent, RESULT_TAKE_PICTURE);
			}
		}else {
			UtilMessage.hintMessage(activity==null?fragment.getActivity():activity, "打开摄像头失败，请重新拍照");
			file=null;
		}
		return file;
	}
	/**普通图片拍照*/
	public static void IMG_TAKE_PICTURE(Fragment fragment){
		String path=String.format(UtilFile.CACH_IMG_PATH+"/%s.jpg",System.currentTimeMillis());
		Intent intent=new Intent(fragment.getActivity(), TakePictureActivity.class);
		intent.putExtra("path", path);
		fragment.startActivityForResult(intent, RESULT_TAKE_PICTURE);
	}
	public static void IMG_TAKE_PICTURE(Activity activity){
		String path=String.format(UtilFile.CACH_IMG_PATH+"/%s.jpg",System.currentTimeMillis());
		Intent intent=new Intent(activity, TakePictureActivity.class);
		intent.putExtra("path", path);
		activity.startActivityForResult(intent, RESULT_TAKE_PICTURE);
	}
	/**普通图片选择图片*/
	public static void IMG_SELECT(Activity activity ,Fragment fragment){
		Intent intent=new Intent();
		intent.setType("image/*");
		// Below KitKat the generic content chooser is used; from KitKat on, ACTION_PICK opens a
		// picker.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}else {
			intent.setAction(Intent.ACTION_PICK);
		}
		if(activity==null){
			fragment.startActivityForResult(intent, RESULT_SELECT_IMG);
		}else {
			activity.startActivityForResult(intent, RESULT_SELECT_IMG);
		}
	}
}
