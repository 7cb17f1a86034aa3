/*
 * Application subclass that keeps a default address string in memory behind a plain getter and
 * setter.
 */
package com.bririvo.quickhelpclient.util;

import android.app.Application;

public class DefaultAddress extends Application{
	public String default_address;

	public String getDefault_address() {
		return default_address;
	}

	public void setDefault_address(String default_address) {
		this.default_address = default_address;
	}
	
}
