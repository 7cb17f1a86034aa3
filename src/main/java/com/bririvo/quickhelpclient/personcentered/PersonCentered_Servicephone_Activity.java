/*
 * Fetches the service phone number from the server, shows it, and opens the dialer with it.
 * findViews wires the views, hides the centre header image and starts the POST request. On
 * success, the "tels" value of the first element of the JSON array goes into the text view; on
 * failure the message is toasted. onClick reads that text back, so the call button acts only once
 * the view holds some text.
 */
package com.bririvo.quickhelpclient.personcentered;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.quickhelpclient.Common;
import com.bririvo.quickhelpclient.R;
import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilJson;
import com.example.baseprojct.util.UtilThread;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class PersonCentered_Servicephone_Activity extends AbstractActivity{
	private TextView txt_servicephone;
	private ImageView btn_call;
	private ImageView img_menu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.personcentered_servicephone_layout);
	}
	
	@Override
	public void findViews() {
		super.findViews();
		Common.showBack(this, true);
		txt_servicephone=(TextView)findViewById(R.id.txt_servicephone);
		btn_call=(ImageView)findViewById(R.id.btn_call);
		img_menu=(ImageView)findViewById(R.id.head_img_center);
		img_menu.setVisibility(View.INVISIBLE);
		getPhone();
	}
	private void getPhone(){
		HttpKit http=HttpKit.post("System/Phone/index/alt/json");
		UtilThread.openThread(this, http, new UtilThread.HttpResult() {
			
			@Override
			public void success(String successResult) {
				List<HashMap<String, Object>> list=UtilJson.getArrayModel(successResult, new TypeToken<List<HashMap<String,Object>>>() {}.getType());
				HashMap<String, Object> map=list.get(0);
				// String concatenation shows a missing "tels" entry as the text "null" rather than
				// throwing.
				txt_servicephone.setText(""+map.get("tels"));
			}
			
			@Override
			public void fail(String failsResult) {
				makeToast(failsResult);
			}
		});
	}
	@Override
	public void initObject() {
		super.initObject();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call:
			String phone=txt_servicephone.getText().toString();
			// Empty text skips the dial; ACTION_DIAL only fills in the dialer, and the user still
			// places the call.
			if(phone.length()!=0){
				Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
				startActivity(intent);
			}
			break;
		case R.id.head_img_back:
			finish();
			break;
		}
		// The base class still receives every click after the local cases run.
		super.onClick(v);
	}

}
