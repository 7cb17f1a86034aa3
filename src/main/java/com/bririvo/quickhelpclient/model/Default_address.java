/*
 * An Application subclass that carries one default address string through a getter and a setter.
 */
package com.bririvo.quickhelpclient.model;

import android.app.Application;

public  class Default_address extends Application {
	
	public String defaultaddress;


	public String getDefaultaddress() {
		return defaultaddress;
	}

	public void setDefaultaddress(String defaultaddress) {
		this.defaultaddress = defaultaddress;
	}
	
}
