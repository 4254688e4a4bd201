/*
 * Tests, against the shared test host, the plug-in's data page, the saving and querying of rows on
 * the named connection, and the staging database's metadata. Calls go over HTTP with the admin
 * login.
 */
package com.dallerix.auth;

import static com.dallerix.auth.DataforUserResourceTest.ADMIN;
import static com.dallerix.auth.TestHost.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.util.Base64;

import org.junit.Test;

/**
 * The pages, rows of users on the named connection, and the staging database.
 */
public class DataforAuthResourceTest {
	/**
	 * Path prefix of the plug-in's API under the host's base URL.
	 */
	static final String A = "datafor-auth/api/";

	@Test
	public void pagesComeWithTheirPlaceholdersFilled() throws Exception {
		// The page has to come back with the API path in quotes and with both placeholders
		// replaced.
		String html = TestHost.send("GET", A + "data", ADMIN).body();
		assertTrue(html, html.contains("\"/pentaho/plugin/datafor-auth/api/\""));
		assertFalse(html.contains("__WEBAPP_NAME__"));
		assertFalse(html.contains("__LOAD_VARIABLE__"));
	}

	@Test
	public void rowsAreAddedThenUpdatedById() throws Exception {
		// An update without an id inserts a row. The later query by username gets an add_time that
		// starts with today's date.
		assertTrue(post(A + "metadata/update", ADMIN, "username", "row1", "email", "a@example.com").getBooleanValue("success"));
		JSONObject row = post(A + "metadata/query", ADMIN, "username", "row1").getJSONArray("data").getJSONObject(0);
		assertTrue(row.getString("add_time").startsWith(LocalDate.now().toString()));

		// With the id present, the same call updates that row, and update_time is stamped with
		// today's date.
		assertTrue(post(A + "metadata/update", ADMIN, "id", row.getString("id"), "username", "row1", "email", "b@example.com")
				.getBooleanValue("success"));
		row = post(A + "metadata/query", ADMIN, "id", row.getString("id")).getJSONArray("data").getJSONObject(0);
		assertEquals("b@example.com", row.getString("email"));
		assertTrue(row.getString("update_time").startsWith(LocalDate.now().toString()));
	}

	@Test
	public void queryRefusesSqlLikeInput() throws Exception {
		// The quote characters in the value make the query refuse the request, and the message
		// echoes the value followed by "is danger".
		JSONObject result = post(A + "metadata/query", ADMIN, "username", "x' or '1'='1");
		assertFalse(result.getBooleanValue("success"));
		assertEquals("x' or '1'='1 is danger", result.getString("msg"));
	}

	@Test
	public void stagingDatabaseComesAsJson() throws Exception {
		// Sent by hand to the data-access plugin so that an Accept header can ask for JSON, which
		// TestHost.send never sets.
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
				URI.create(TestHost.base() + "data-access/api/stagingDatabase/databaseMetadata"))
				.header("Accept", "application/json")
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(ADMIN.getBytes())).build(),
				HttpResponse.BodyHandlers.ofString());
		JSONObject connection = JSONObject.parseObject(response.body());
		assertEquals("datafor", connection.getString("name"));
		// datafor_test is the database name that TestHost sets in the connection.datafor.database
		// property.
		assertEquals("datafor_test", connection.getString("databaseName"));
	}
}
