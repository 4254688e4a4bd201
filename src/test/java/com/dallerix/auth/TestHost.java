/*
 * Starts one plug-in host for the whole test run and gives tests HTTP and SQL access to it. The
 * first call to base drops and recreates the datafor_test database, loads schema.sql into it,
 * picks free ports for HTTP and SMTP, passes them through system properties and starts the host.
 * Later calls return the cached base URL. send builds form-encoded requests with optional basic
 * auth, and get and post parse the reply as JSON.
 */
package com.dallerix.auth;

import com.alibaba.fastjson.JSONObject;

import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;

import org.pentaho.platform.host.PluginHost;

/**
 * Starts the host with the plug-in once for all tests, on a free port and a fresh database made from schema.sql.
 */
public final class TestHost {
	/**
	 * Every test-side SQL call goes to this database, and the host is pointed at it through
	 * datafor.jdbc.url.
	 */
	public static final String DB_URL = "jdbc:postgresql://localhost:5432/datafor_test";
	/**
	 * Set inside base, so it stays 0 until base has run.
	 */
	public static int smtpPort;
	private static String base;
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	/**
	 * Synchronized so that concurrent first calls start the host only once. base is assigned last,
	 * so a failure leaves it null and the next call tries again from the start.
	 */
	public static synchronized String base() throws Exception {
		if (base == null) {
			try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres", "postgres", "");
					Statement s = c.createStatement()) {
				// WITH (FORCE) ends open sessions so that the drop succeeds even if something is
				// still connected.
				s.execute("drop database if exists datafor_test with (force)");
				s.execute("create database datafor_test");
			}
			// The schema path is relative to the working directory, and the whole file runs in one
			// execute.
			sql(new String(Files.readAllBytes(Paths.get("pentaho-solutions/system/datafor-auth/schema.sql")), StandardCharsets.UTF_8));
			int port = freePort();
			smtpPort = freePort();
			// These properties must be set before start, so that the host reads this port,
			// database and mail port.
			System.setProperty("server.port", String.valueOf(port));
			System.setProperty("smtp.port", String.valueOf(smtpPort));
			System.setProperty("datafor.jdbc.url", DB_URL);
			System.setProperty("connection.datafor.database", "datafor_test");
			PluginHost.start(PluginHost.settings());
			base = "http://localhost:" + port + "/pentaho/plugin/";
		}
		return base;
	}

	/**
	 * Binding port 0 lets the OS choose a port, which is released again when the socket closes. It
	 * is only known to be free at that moment.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Opens a new connection for each call and runs the text as one statement.
	 */
	public static void sql(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(DB_URL, "postgres", ""); Statement s = c.createStatement()) {
			s.execute(sql);
		}
	}

	/** user "name:password", or null for no login */
	public static HttpResponse<String> send(String method, String path, String user, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// The form holds name and value pairs, so an odd length fails on the last name. Names go
		// in as given and only values are URL-encoded, for example "a b" becomes a+b.
		for (int i = 0; i < form.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base() + path));
		// Any method other than POST goes out as the builder's default GET with the form dropped.
		if ("POST".equals(method)) {
			request.POST(HttpRequest.BodyPublishers.ofString(body.toString())).header("Content-Type", "application/x-www-form-urlencoded");
		}
		// A null user sends no Authorization header, which the tests use to check the 401 replies.
		if (user != null) {
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	public static JSONObject get(String path, String user) throws Exception {
		// Parses the body as one JSON object, so the call suits only endpoints that answer in
		// JSON.
		return JSONObject.parseObject(send("GET", path, user).body());
	}

	public static JSONObject post(String path, String user, String... form) throws Exception {
		return JSONObject.parseObject(send("POST", path, user, form).body());
	}
}
