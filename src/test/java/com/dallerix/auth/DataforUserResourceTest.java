/*
 * Tests the user API over HTTP against the shared test host: listing, paging, detail, editing,
 * deletion, activation and password change. It also checks that calls reserved for the admin are
 * refused to others. Users are created through insertOrUpdate, all with password "pw", and the
 * other test classes reuse the ADMIN login, the U prefix and addUser. Each test uses its own
 * usernames because the server and database persist for the whole run.
 */
package com.dallerix.auth;

import static com.dallerix.auth.TestHost.get;
import static com.dallerix.auth.TestHost.post;
import static com.dallerix.auth.TestHost.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataforUserResourceTest {
	/**
	 * Basic-auth credentials as "name:password", the form that TestHost.send expects.
	 */
	static final String ADMIN = "admin:password";
	static final String U = "datafor-auth/api/user/";

	static void addUser(String username, String usertype, String roles) throws Exception {
		// Every user gets password "pw", company ACME, name "Name <username>" and email
		// <username>@example.com, which later assertions rely on.
		JSONObject result = post(U + "insertOrUpdate", ADMIN, "username", username, "password", "pw", "usertype", usertype,
				"roles", roles, "name", "Name " + username, "company", "ACME", "email", username + "@example.com");
		// The response's JSON text serves as the failure message.
		assertTrue(result.toJSONString(), result.getBooleanValue("success"));
	}

	@BeforeClass
	public static void users() throws Exception {
		// lista has type SYS_Creator and role Sales. listb and listc have an empty type and no
		// roles.
		addUser("lista", "SYS_Creator", "Sales");
		addUser("listb", "", "");
		addUser("listc", "", "");
	}

	@Test
	public void listFiltersOrdersPagesAndGivesRoles() throws Exception {
		// The filter holds space-separated names. Descending order with start 0 and count 2
		// returns listc and listb, while total still counts all three matches.
		JSONObject page = get(U + "list?filter=lista%20listb%20listc&orderBy=username%20desc&start=0&count=2", ADMIN).getJSONObject("data");
		assertEquals(3, page.getIntValue("total"));
		JSONArray list = page.getJSONArray("list");
		assertEquals("listc", list.getJSONObject(0).getString("username"));
		assertEquals("listb", list.getJSONObject(1).getString("username"));
		assertFalse(list.getJSONObject(0).containsKey("password"));

		// withRole adds usertype, roles and canEdit to each listed user.
		JSONObject a = get(U + "list?filter=lista&withRole=true", ADMIN).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("SYS_Creator", a.getString("usertype"));
		assertEquals("Sales", a.getString("roles"));
		assertTrue(a.getBooleanValue("canEdit"));
		JSONObject b = get(U + "list?filter=listb&withRole=true", ADMIN).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		// listb was created with an empty type and comes back as SYS_Reader, without edit rights.
		assertEquals("SYS_Reader", b.getString("usertype"));
		assertFalse(b.getBooleanValue("canEdit"));
	}

	@Test
	public void adminOnlyCallsRefuseOthers() throws Exception {
		JSONObject result = get(U + "list", "listb:pw");
		// A refusal arrives as a JSON body with code 500 and "no auth", while a request without
		// any login gets HTTP 401.
		assertEquals(500, result.getIntValue("code"));
		assertEquals("no auth", result.getString("msg"));
		assertEquals("no auth", post(U + "batchDelete", "listb:pw", "usernames", "listc").getString("msg"));
		assertEquals(401, send("GET", U + "list", null).statusCode());
	}

	@Test
	public void usernamesArePagedWithTheirTotal() throws Exception {
		// Any logged-in user may call this. start 1 with count 1 gives the second match, listb,
		// and total still counts all three.
		JSONObject page = get(U + "usernames?filter=list&start=1&count=1", "listb:pw").getJSONObject("data");
		assertEquals(3, page.getIntValue("total"));
		assertEquals("listb", page.getJSONArray("list").getString(0));
	}

	@Test
	public void speciallistGivesGrantFieldsAndEdit() throws Exception {
		// speciallist returns company and name but neither email nor roles. withEdit adds canEdit.
		JSONObject a = get(U + "speciallist?filter=lista&withEdit=true", "listb:pw").getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("ACME", a.getString("company"));
		assertEquals("Name lista", a.getString("name"));
		assertNull(a.get("email"));
		assertTrue(a.getBooleanValue("canEdit"));
		assertNull(a.get("roles"));
	}

	@Test
	public void detailIsOwnOrAnyForAdmin() throws Exception {
		// Without a username, detail returns the caller's own record, without the password. Only
		// the admin may name another user.
		JSONObject own = get(U + "detail", "listb:pw").getJSONObject("data").getJSONObject("user");
		assertEquals("listb@example.com", own.getString("email"));
		assertFalse(own.containsKey("password"));
		assertEquals("no auth", get(U + "detail?username=lista", "listb:pw").getString("msg"));
		assertEquals("lista", get(U + "detail?username=lista", ADMIN).getJSONObject("data").getJSONObject("user").getString("username"));
	}

	@Test
	public void userEditsOwnProfileAndKeepsRoles() throws Exception {
		addUser("edit1", "SYS_Creator", "R1&R2");
		// A user can edit its own profile. The title changes, but the posted usertype and the
		// empty roles are ignored.
		assertTrue(post(U + "insertOrUpdate", "edit1:pw", "username", "edit1", "title", "Dr", "usertype", "Administrator", "roles", "")
				.getBooleanValue("success"));
		JSONObject user = get(U + "list?filter=edit1&withRole=true", ADMIN).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("Dr", user.getString("title"));
		assertEquals("SYS_Creator", user.getString("usertype"));
		assertEquals("R1&R2", user.getString("roles"));
		// Editing someone else's record is refused to a user who is not admin.
		assertEquals("no auth", post(U + "insertOrUpdate", "edit1:pw", "username", "lista", "title", "x").getString("msg"));
	}

	@Test
	public void deleteTakesTheUserAndItsRoles() throws Exception {
		for (String name : new String[] { "del1", "del2", "del3", "del4" }) {
			addUser(name, "SYS_Creator", "");
		}
		// The admin deletes another user, a user deletes itself, and batchDelete takes names
		// joined by "&". The role links of a deleted user go too.
		assertTrue(post(U + "delete", ADMIN, "username", "del1").getBooleanValue("success"));
		assertTrue(post(U + "delete", "del2:pw", "username", "del2").getBooleanValue("success"));
		assertTrue(post(U + "batchDelete", ADMIN, "usernames", "del3&del4").getBooleanValue("success"));
		assertEquals(0, get(U + "list?filter=del", ADMIN).getJSONObject("data").getIntValue("total"));
		assertEquals(0, get("datafor-auth/api/usersRolesRl/list?username=del3", ADMIN).getJSONArray("data").size());
	}

	@Test
	public void batchActivationEnablesUsers() throws Exception {
		addUser("act1", "", "");
		// enabled "0" disables the user, so its login gets HTTP 401.
		post(U + "insertOrUpdate", ADMIN, "username", "act1", "enabled", "0");
		assertEquals(401, send("GET", U + "detail", "act1:pw").statusCode());
		// An unknown name in the batch does not stop the call from succeeding.
		assertTrue(post(U + "batchActivation", ADMIN, "usernames", "act1&nobody").getBooleanValue("success"));
		assertEquals(200, send("GET", U + "detail", "act1:pw").statusCode());
	}

	@Test
	public void updatePasswordChecksTheOldOne() throws Exception {
		addUser("pwd1", "", "");
		// A wrong old password gives the message "wrong password". After a change, only the new
		// password logs in.
		assertEquals("wrong password", post(U + "updatePassword", "pwd1:pw", "oldPwd", "bad", "newPwd", "new").getString("msg"));
		assertTrue(post(U + "updatePassword", "pwd1:pw", "oldPwd", "pw", "newPwd", "new").getBooleanValue("success"));
		assertEquals(401, send("GET", U + "detail", "pwd1:pw").statusCode());
		assertEquals(200, send("GET", U + "detail", "pwd1:new").statusCode());
	}
}
