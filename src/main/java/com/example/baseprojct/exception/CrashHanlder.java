/*
 * Turns a Throwable into the text printStackTrace would print, causes included, as one String.
 */
package com.example.baseprojct.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常信息处理
 */
public class CrashHanlder {

	/** 异常的堆栈信息 */
	public static String getException(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
