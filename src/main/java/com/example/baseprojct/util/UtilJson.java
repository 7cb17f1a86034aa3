/*
 * Gson helpers that mostly unwrap a server envelope, whose payload sits under show_data, before
 * mapping it to a model. getKey, getMessage and getStatus read top-level fields instead. One
 * shared Gson instance serves every call. The last two methods round-trip objects through Java
 * serialization to and from byte arrays.
 */
package com.example.baseprojct.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.List;

/**
 * json解析的工具类
 * 
 */
public class UtilJson {
	/**
	 * 解析的常量：
	 */
	private static final String STR_DIVIDE = "show_data";

	private static Gson gson = new Gson();

	public static <T> T getModel(String jsonString, Class<T> cls) {
		// If show_data is absent, autoAdapt gives null and Gson maps a null element to null, so
		// the caller gets null rather than an exception.
		return gson.fromJson(autoAdapt(jsonString), cls);
	}

	public static <T> T getArrayModel(String jsonString, Type type) {
		return gson.fromJson(autoAdapt(jsonString), type);
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	/*
	 * 静态工具 gson自适应 数据的头 show_data
	 */
	public static JsonElement autoAdapt(String jsonString) {
		// Example: {"status":200,"show_data":[...]} returns the array. Malformed text makes Gson
		// throw JsonSyntaxException.
		return gson.fromJson(jsonString, JsonObject.class).get(STR_DIVIDE);
	}

	/*
	 * 只获取Key 的值
	 */
	public static JsonElement getKey(String jsonString, String key) {
		return gson.fromJson(jsonString, JsonObject.class).get(key);
	}

	/*
	 * 只要key的values
	 */
	public static JsonElement getValues(String jsonString, String key) {
		// Parses show_data as an object and reads key from it, so show_data must be an object, not
		// an array.
		return gson.fromJson(autoAdapt(jsonString), JsonObject.class).get(key);
	}

	public static String getMessage(String jsonString) {
		return getKey(jsonString, "message").getAsString();
	}

	public static int getCount(String jsonString) {
		// Reads show_data.show_data, so the count sits one level inside the payload.
		return getValues(jsonString, STR_DIVIDE).getAsInt();
	}

	public static int getStatus(String jsonString) {
		return gson.fromJson(jsonString, JsonObject.class).get("status").getAsInt();
	}

	/**
	 * Returns null when writing fails, for example when obj or something it references is not
	 * Serializable.
	 */
	public static byte[] serializeObject(Object obj) {
		byte[] buf = null;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			ObjectOutputStream os = new ObjectOutputStream(bo);
			os.writeObject(obj);
			buf = bo.toByteArray();
		} catch (IOException e) {
		}
		return buf;
	}

	/**
	 * Any failure, including an unknown class or corrupt bytes, returns null.
	 */
	public static Object serializeToObject(byte[] buf) {
		Object result = null;
		ByteArrayInputStream is = new ByteArrayInputStream(buf);
		try {
			ObjectInputStream oi = new ObjectInputStream(is);
			result = oi.readObject();
		} catch (Exception e) {

		}
		return result;

	}
}
