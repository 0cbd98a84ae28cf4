/*
 * Static helpers over HttpURLConnection that send a JSON or multipart/form-data body and read the
 * answer as UTF-8 text, or save it to a file. Each call goes through open, which sets the method
 * and the timeouts, then write for any body, then read or copy for the answer. Calls share no
 * state: each one opens its own connection and blocks until it ends.
 */
package com.talvator.common.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Blocking HTTP calls to the app's server; callers run them on their own threads.
 * {@link #request} wraps the answer as {"code": "<HTTP status>", "ret": "<body text>"}.
 */
public class HttpClient {

	/**
	 * Milliseconds, applied both to connecting and to each read, so a silent server ends the call
	 * with an exception after 15 s instead of blocking the thread.
	 */
	private static final int TIMEOUT = 15000;

	public static JSONObject request(String url, String method, JSONObject body) throws Exception {
		HttpURLConnection conn = open(url, method);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		// GET sends no body, so body may be null then. Any other method writes body's JSON text
		// and needs it non-null.
		if (!"GET".equals(method)) {
			write(conn, body.toString().getBytes("UTF-8"));
		}
		JSONObject result = new JSONObject();
		// getResponseCode sends the request and waits for the status line. The status is stored as
		// text, so callers compare it with "200", not 200.
		result.put("code", String.valueOf(conn.getResponseCode()));
		// read picks the normal or the error stream by the same status, so a 4xx or 5xx body still
		// lands in "ret".
		result.put("ret", read(conn));
		return result;
	}

	public static JSONObject sendRequest(String url, String method, JSONObject body) throws Exception {
		return request(url, method, body);
	}

	public static String sendRequest(String url, String method, String body) throws Exception {
		// The string must hold a JSON object, since it is parsed before sending. Only the body
		// text comes back, so an error page is returned like a normal answer.
		return request(url, method, new JSONObject(body)).getString("ret");
	}

	/** Posts the params and files as multipart/form-data, each file under the field fileField; returns the body. */
	public static String postMultipart(String url, Map<String, ?> params, String fileField, List<?> files) throws Exception {
		// Builds two parallel lists in which every file gets the same field name. An element that
		// is not a File is taken as a path through its string form.
		List<String> fields = new ArrayList<String>();
		List<File> parts = new ArrayList<File>();
		for (Object f : files) {
			fields.add(fileField);
			parts.add(f instanceof File ? (File) f : new File(String.valueOf(f)));
		}
		return postForm(url, params, fields, parts);
	}

	public static String postFiles(String url, Map<String, ?> params, String fileField, List<?> files) throws Exception {
		return postMultipart(url, params, fileField, files);
	}

	public static String uploadFiles(String url, Map<String, ?> params, String fileField, List<?> files) throws Exception {
		return postMultipart(url, params, fileField, files);
	}

	/** Posts the params and one file per field as multipart/form-data; returns the body. */
	public static String postFile(String url, Map<String, String> params, Map<String, File> files) throws Exception {
		// Both lists come from iterating the same map, so the i-th name lines up with the i-th
		// file.
		return postForm(url, params, new ArrayList<String>(files.keySet()), new ArrayList<File>(files.values()));
	}

	private static String postForm(String url, Map<String, ?> params, List<String> fileFields, List<File> files) throws Exception {
		String boundary = UUID.randomUUID().toString();
		// The whole body, file contents included, is held in memory before the connection opens,
		// so each file costs its full size in heap.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Map.Entry<String, ?> e : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (int i = 0; i < files.size(); i++) {
			writeFile(out, boundary, fileFields.get(i), files.get(i));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection conn = open(url, "POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		write(conn, bytes.toByteArray());
		return read(conn);
	}

	/** Saves what url answers into target; name is the file's name as the caller knows it. */
	public static void download(String url, String name, File target) throws Exception {
		HttpURLConnection conn = open(url, "GET");
		// Any status other than 200 throws before a file is touched, so redirects and partial
		// content fail too.
		if (conn.getResponseCode() != 200) {
			throw new IOException("download of " + name + " failed: " + conn.getResponseCode());
		}
		File parent = target.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// Content goes into a sibling ".part" file and is renamed only after a full copy, so
		// target never holds half a download.
		File part = new File(target.getPath() + ".part");
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
			copy(in, out);
		}
		if (!part.renameTo(target)) {
			throw new IOException("cannot save " + target);
		}
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static void write(HttpURLConnection conn, byte[] body) throws IOException {
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
	}

	private static void writeFile(DataOutputStream out, String boundary, String field, File file) throws IOException {
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		try (InputStream in = new FileInputStream(file)) {
			copy(in, out);
		}
		out.write("\r\n".getBytes("UTF-8"));
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// Statuses from 400 up carry their body in the error stream, which may be null when the
		// server sent none; that case reads as empty text.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream body = in) {
			copy(body, out);
		}
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
