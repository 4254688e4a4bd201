/*
 * Drives the user export and import endpoints over HTTP against the test host. One test downloads
 * the workbook, changes a new user's company cell and uploads it back as a hand-built multipart
 * body; the other posts a user as JSON text in a form field. Each then reads the user through the
 * list endpoint and logs in as it, expecting 200.
 */
package com.dallerix.auth;

import static com.dallerix.auth.DataforUserResourceTest.ADMIN;
import static com.dallerix.auth.DataforUserResourceTest.U;
import static com.dallerix.auth.DataforUserResourceTest.addUser;
import static com.dallerix.auth.TestHost.get;
import static com.dallerix.auth.TestHost.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/**
 * user.xlsx out and back in, and users from a JSON list.
 */
public class UserImportExportTest {
	/**
	 * Basic credentials from ADMIN's UTF-8 bytes in Base64, set by hand on the two raw HttpClient
	 * requests that send or receive bytes.
	 */
	static final String AUTH = "Basic " + Base64.getEncoder().encodeToString(ADMIN.getBytes(StandardCharsets.UTF_8));
	static final HttpClient CLIENT = HttpClient.newHttpClient();

	/**
	 * Takes the first entry the filter matches, so the name must come first among matches; a name
	 * that matches nothing makes getJSONObject(0) throw.
	 */
	static JSONObject user(String username) throws Exception {
		return get(U + "list?withRole=true&filter=" + username, ADMIN).getJSONObject("data").getJSONArray("list").getJSONObject(0);
	}

	@Test
	public void exportedWorkbookImportsBackWithAChange() throws Exception {
		addUser("xl1", "SYS_Creator", "Sales");
		HttpResponse<byte[]> download = CLIENT.send(HttpRequest.newBuilder(URI.create(TestHost.base() + U + "download"))
				.header("Authorization", AUTH).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals("attachment;filename=user.xlsx", download.headers().firstValue("Content-Disposition").get());
		XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(download.body()));
		Sheet sheet = workbook.getSheetAt(0);
		assertEquals("company", sheet.getRow(0).getCell(2).getStringCellValue());
		// The title row is visited too; each visited row needs a cell 0 holding text, since
		// getStringCellValue reads it.
		for (Row row : sheet) {
			if ("xl1".equals(row.getCell(0).getStringCellValue())) {
				assertEquals("Sales", row.getCell(12).getStringCellValue());
				row.getCell(2).setCellValue("Changed Co");
			}
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		workbook.write(file);

		// One part: the boundary, headers naming the field file, a blank line, the xlsx bytes,
		// then the closing boundary with its two trailing dashes.
		String boundary = "----datafor";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"user.xlsx\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(file.toByteArray());
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpResponse<String> upload = CLIENT.send(HttpRequest.newBuilder(URI.create(TestHost.base() + U + "uploadFile"))
				.header("Authorization", AUTH).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
		assertTrue(upload.body(), JSONObject.parseObject(upload.body()).getBooleanValue("success"));

		JSONObject xl1 = user("xl1");
		assertEquals("Changed Co", xl1.getString("company"));
		// Columns that were not edited come back as they were, and the user can still log in with
		// its password.
		assertEquals("SYS_Creator", xl1.getString("usertype"));
		assertEquals("Sales", xl1.getString("roles"));
		assertEquals(200, TestHost.send("GET", U + "detail", "xl1:pw").statusCode());
	}

	@Test
	public void usersComeFromAJsonList() throws Exception {
		// The ampersand in X&Y checks that the roles value survives the form post in one piece.
		JSONObject result = post(U + "upload", ADMIN, "userList",
				"[{\"username\":\"json1\",\"password\":\"pw\",\"usertype\":\"SYS_Creator\",\"roles\":\"X&Y\",\"company\":\"J\"}]");
		// data holds JSON as a string, hence a text search for success true.
		assertTrue(result.getString("data"), result.getString("data").contains("\"success\":true"));
		assertEquals("X&Y", user("json1").getString("roles"));
		assertEquals(200, TestHost.send("GET", U + "detail", "json1:pw").statusCode());
	}
}
