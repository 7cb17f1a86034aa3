/*
 * Both show methods have empty bodies, so calling them has no effect.
 */
package com.bririvo.quickhelpclient.util;

public class MenuManager {
	
	public void showLeft() {
		
	}
	
	public void showRight() {
	}		

}
