/*
 * Holds one shared, mutable server URL; it stays null until some code assigns it.
 */
package com.example.baseprojct;

/**
 * 新接口的服务器地址
 */
public class HttpKitNew {
	public static String SERVER_URL;
}
