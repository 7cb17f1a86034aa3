/*
 * Builds and sends one HTTP request through HttpURLConnection and checks the JSON reply. A factory
 * picks GET or POST, and parameters collect in insertion order. requestService then chooses the
 * final URL and encoding: a query string for GET, a form body for POST, or multipart/form-data
 * once any parameter is a File. The open connection is kept in mConnection while the request runs,
 * so cancel, called from another thread, can break it off.
 */
package com.example.baseprojct.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * http 请求：相对地址挂在 SERVER_URL 下；回复为 {"status":200,"message":..,"show_data":..}，
 * status 为 200 时返回整个回复，否则抛出带 message 的异常
 */
public class HttpKit {
	/** 服务器地址 */
	public static String SERVER_URL;

	private static final String BOUNDARY = "----HttpKitBoundary7d93b2";

	private String mUrl;
	private boolean mBlnPost;
	private boolean mBlnMultipart;
	private boolean mBlnSelf;
	/**
	 * Insertion order is kept, so fields go out in the order they were put; putting the same key
	 * again replaces its value, and null values are skipped when encoding.
	 */
	private Map<String, Object> mParams = new LinkedHashMap<String, Object>();
	private HttpURLConnection mConnection;

	private HttpKit(String url, boolean post, boolean multipart) {
		this.mUrl = url;
		this.mBlnPost = post;
		this.mBlnMultipart = multipart;
	}

	public static HttpKit get(String url) {
		return new HttpKit(url, false, false);
	}

	public static HttpKit post(String url) {
		return new HttpKit(url, true, false);
	}

	/** @param multipart 以 multipart/form-data 提交（可带文件） */
	public static HttpKit post(String url, boolean multipart) {
		return new HttpKit(url, true, multipart);
	}

	/** 地址是完整的，不加 SERVER_URL */
	public HttpKit selfRequest() {
		mBlnSelf = true;
		return this;
	}

	/** 添加参数，File 值作为文件上传 */
	public void putParmater(String key, Object value) {
		mParams.put(key, value);
	}

	public void clear() {
		mParams.clear();
	}

	/** 断开正在进行的请求 */
	void cancel() {
		if (mConnection != null) {
			mConnection.disconnect();
		}
	}

	public String requestService() throws Exception {
		// SERVER_URL must be set before a relative request, or string concatenation puts the text
		// null in front of the path.
		String url = mBlnSelf ? mUrl : SERVER_URL + mUrl;
		boolean multipart = mBlnMultipart;
		// A File value turns even a get() request into a multipart POST.
		for (Object value : mParams.values()) {
			if (value instanceof File) {
				multipart = true;
			}
		}
		HttpURLConnection con;
		if (!mBlnPost && !multipart) {
			String query = encodeParams();
			if (query.length() > 0) {
				// Example: url a/list?type=1 with page=2 becomes a/list?type=1&page=2.
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			con = open(url);
		} else {
			con = open(url);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			if (multipart) {
				con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				writeMultipart(con.getOutputStream());
			} else {
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(encodeParams().getBytes("UTF-8"));
				out.close();
			}
		}
		String result;
		try {
			// 出错的回复也可能带着 message
			InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
			// getErrorStream can be null when the server sent no body, so only the status code is
			// reported.
			if (in == null) {
				throw new Exception("HTTP " + con.getResponseCode());
			}
			result = read(in);
		} finally {
			// Clearing mConnection here makes a later cancel do nothing.
			con.disconnect();
			mConnection = null;
		}
		// A reply whose status, read by UtilJson, is not 200 becomes an exception carrying the
		// reply's message.
		if (UtilJson.getStatus(result) != 200) {
			throw new Exception(UtilJson.getMessage(result));
		}
		return result;
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(30000);
		// Stored before anything is sent, so cancel can disconnect while the calling thread is
		// still blocked writing or reading.
		mConnection = con;
		return con;
	}

	private String encodeParams() throws Exception {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, Object> entry : mParams.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return builder.toString();
	}

	private void writeMultipart(OutputStream outputStream) throws Exception {
		DataOutputStream out = new DataOutputStream(outputStream);
		for (Map.Entry<String, Object> entry : mParams.entrySet()) {
			Object value = entry.getValue();
			if (value == null) {
				continue;
			}
			// Each part is the boundary line, its headers, a blank line, the content and a CRLF;
			// the closing line repeats the boundary with two trailing dashes.
			out.writeBytes("--" + BOUNDARY + "\r\n");
			if (value instanceof File) {
				File file = (File) value;
				// Key and file name go into the header as UTF-8 text.
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
						+ file.getName() + "\"\r\n").getBytes("UTF-8"));
				out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
				out.write(String.valueOf(value).getBytes("UTF-8"));
			}
			out.writeBytes("\r\n");
		}
		out.writeBytes("--" + BOUNDARY + "--\r\n");
		out.close();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// Decoding happens once, after all bytes are collected, so a multi-byte UTF-8 character
		// split across two reads stays whole.
		return out.toString("UTF-8");
	}
}
