/*
 * Tests the roles API over HTTP against the shared test host: listing and type filters, inserting
 * and deleting roles, replacing a role's menus, setting a user's roles, the lock-record check and
 * the system info. Admin-only calls are checked to answer "no auth" to other users. Role names are
 * unique to each test because the database persists across the run.
 */
package com.dallerix.auth;

import static com.dallerix.auth.DataforUserResourceTest.ADMIN;
import static com.dallerix.auth.DataforUserResourceTest.addUser;
import static com.dallerix.auth.TestHost.get;
import static com.dallerix.auth.TestHost.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/**
 * Roles, role menus, user-role links and the system info.
 */
public class RolesResourceTest {
	/**
	 * R prefixes the role calls and L the calls for user-role links.
	 */
	static final String R = "datafor-auth/api/roles/";
	static final String L = "datafor-auth/api/usersRolesRl/";

	/**
	 * Lists roles as admin for a raw query string and returns the page's list.
	 */
	static JSONArray roles(String query) throws Exception {
		return get(R + "list?" + query, ADMIN).getJSONObject("data").getJSONArray("list");
	}

	@Test
	public void listByNameAndType() throws Exception {
		// Type 2 matches three roles, and the types call also lists three.
		JSONObject types = get(R + "list?type=2", "admin:password").getJSONObject("data");
		assertEquals(3, types.getIntValue("total"));
		// roleName matches part of a name, so "Admin" finds Administrator first.
		assertEquals("Administrator", roles("roleName=Admin").getJSONObject(0).getString("authority"));
		assertEquals(3, get(R + "types", ADMIN).getJSONObject("data").getJSONArray("list").size());
	}

	@Test
	public void insertAndDeleteRolesWithTheirLinks() throws Exception {
		assertTrue(post(R + "insert", ADMIN, "authority", "Gone").getBooleanValue("success"));
		post(R + "insert", ADMIN, "authority", "GoneToo");
		// A role added through insert gets type "0".
		assertEquals("0", roles("roleName=GoneToo").getJSONObject(0).getString("type"));
		addUser("holder", "", "Gone&GoneToo");
		assertEquals("holder", get(R + "queryUserListByRoles?roleName=Gone", ADMIN).getJSONArray("data").getJSONObject(0).getString("username"));

		post(R + "delete", ADMIN, "authority", "Gone");
		assertEquals(0, get(R + "queryUserListByRoles?roleName=Gone", ADMIN).getJSONArray("data").size());
		// After Gone is deleted, "Gone" still matches one role, because the match is partial and
		// finds GoneToo.
		assertEquals(1, roles("roleName=Gone").size());
		// An unknown name in the batch, such as Other, does not prevent GoneToo's deletion.
		post(R + "batchDelete", ADMIN, "roleNames", "GoneToo&Other");
		assertEquals(0, roles("roleName=Gone").size());
		post(R + "delete", ADMIN);
		// A delete without an authority removes nothing, and holder keeps one remaining link.
		assertEquals(1, get(L + "list?username=holder", ADMIN).getJSONArray("data").size());
		assertEquals("no auth", post(R + "insert", "holder:pw", "authority", "X").getString("msg"));
		assertEquals("no auth", post("datafor-auth/api/rolesMenu/insert", "holder:pw", "rolesId", "1", "menuIds", "1").getString("msg"));
		assertEquals("no auth", get(R + "queryUserListByRoles?roleName=Gone", "holder:pw").getString("msg"));
	}

	@Test
	public void roleMenusAreReplaced() throws Exception {
		// The menu list holds seven entries.
		assertEquals(7, get("datafor-auth/api/rolesMenu/queryMenuList", ADMIN).getJSONArray("data").size());
		post(R + "insert", ADMIN, "authority", "MenuRole");
		String id = roles("roleName=MenuRole").getJSONObject(0).getString("id");
		post("datafor-auth/api/rolesMenu/insert", ADMIN, "rolesId", id, "menuIds", "1&2");
		// The second insert replaces the first set instead of adding to it, so the role ends with
		// two menus, the second of them named Users.
		post("datafor-auth/api/rolesMenu/insert", ADMIN, "rolesId", id, "menuIds", "4&5");
		JSONArray menus = get("datafor-auth/api/rolesMenu/queryRolesMenuList?rolesId=" + id, ADMIN).getJSONArray("data");
		assertEquals(2, menus.size());
		assertEquals("Users", menus.getJSONObject(1).getString("name"));
	}

	@Test
	public void userRolesAreSetWithReaderByDefault() throws Exception {
		addUser("linked", "Administrator", "");
		// Roles arrive joined by "&". The links come back as A, B and SYS_Reader of type "2", in
		// that order, although the user was created as Administrator.
		assertTrue(post(L + "insert", ADMIN, "username", "linked", "authoritys", "A&B").getBooleanValue("success"));
		JSONArray roles = get(L + "list?username=linked", ADMIN).getJSONArray("data");
		assertEquals("[\"A\",\"B\",\"SYS_Reader\"]", JSONArray.toJSONString(roles.stream().map(r -> ((JSONObject) r).get("rolename")).toArray()));
		assertEquals("2", roles.getJSONObject(2).getString("type"));
		assertEquals("no auth", get(L + "list?username=admin", "linked:pw").getString("msg"));
	}

	@Test
	public void lockRecordRolesAreFound() throws Exception {
		addUser("locker", "", "Locking");
		// The role is written straight into the table after the user already holds it by name,
		// with lock_record '1'.
		TestHost.sql("insert into roles (authority, type, lock_record) values ('Locking', '0', '1')");
		assertTrue(get(L + "queryIsLockRecordRoles", "locker:pw").getBooleanValue("data"));
		// The admin holds no such role, so the answer is false.
		assertFalse(get(L + "queryIsLockRecordRoles", ADMIN).getBooleanValue("data"));
	}

	@Test
	public void systemInfoHasTheLoadTimeAndCaller() throws Exception {
		// The body is parsed directly because it carries the info object itself, not a "data"
		// wrapper.
		JSONObject info = JSONObject.parseObject(TestHost.send("GET", "datafor-auth/api/core/getSysteminfo", ADMIN).body());
		assertNotNull(info.getString("loadTime"));
		assertEquals("/pentaho/", info.getString("contextPath"));
		assertEquals("admin", info.getString("username"));
		assertNotNull(info.getString("locale"));
	}
}
