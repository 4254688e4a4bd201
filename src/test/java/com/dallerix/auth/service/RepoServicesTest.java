/*
 * Calls the repository-backed user and role services in process, as admin. User queries are
 * checked for filtering, sorting and zero-based paging; a role is inserted, found by type and
 * deleted; a user write is expected to throw UnsupportedOperationException.
 */
package com.dallerix.auth.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dallerix.auth.TestHost;
import com.dallerix.auth.vo.Roles;
import com.dallerix.auth.vo.Users;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Users and roles in the platform's own store, seeded by the host with admin, suzy and tiffany.
 */
public class RepoServicesTest {

	/**
	 * Spring's context holder is per thread by default, so this admin login covers tests run on
	 * the thread that ran this setup.
	 */
	@BeforeClass
	public static void asAdmin() throws Exception {
		TestHost.base();
		SecurityContextHolder.getContext().setAuthentication(
				new UsernamePasswordAuthenticationToken("admin", null, AuthorityUtils.createAuthorityList("Administrator")));
	}

	@Test
	public void usersAreFilteredSortedAndPaged() {
		UsersServiceRepo service = new UsersServiceRepo();
		// Filter a, username descending, page 0 of size 1: admin and tiffany match, so the total
		// is 2 and tiffany comes first.
		JSONObject page = service.queryUserList("a", null, "username desc", null, true, 0, 1);
		assertEquals(2, page.getIntValue("total"));
		Users tiffany = ((List<Users>) page.get("list")).get(0);
		assertEquals("tiffany", tiffany.getUsername());
		assertEquals("SYS_Reader", tiffany.getUsertype());
		assertEquals("Authenticated", tiffany.getRoles());

		// Ascending with page 1 of size 1 skips admin and gives suzy; page 5 lies past all three
		// users, so the list is empty.
		page = service.queryUsernames(null, null, "username", 1, 1);
		assertEquals(3, page.getIntValue("total"));
		assertEquals("[suzy]", page.get("list").toString());
		assertEquals("[]", service.queryUsernames(null, null, null, 5, 1).get("list").toString());

		Users suzy = ((List<Users>) service.querySpecialList("suzy", null, null, null, null, "username", true).get("list")).get(0);
		assertEquals("SYS_Creator", suzy.getUsertype());
		assertTrue(suzy.getCanEdit());
	}

	@Test
	public void rolesAreListedByTypeAddedAndDeleted() {
		RolesServiceRepo service = new RolesServiceRepo();
		// Role type "2" gives three roles, and the list holds all three.
		JSONObject userTypes = service.queryRoleList(null, "2");
		assertEquals(3, userTypes.getIntValue("total"));
		assertEquals(3, ((List<?>) userTypes.get("list")).size());

		Roles role = new Roles();
		role.setAuthority("RepoRole");
		service.insert(role);
		assertEquals("RepoRole", ((List<Roles>) service.queryRoleList(null, "0").get("list")).get(0).getAuthority());
		// All three seeded users hold Authenticated, admin first.
		List<Map<String, Object>> members = service.queryUserListByRoles("Authenticated");
		assertEquals("admin", members.get(0).get("username"));
		assertEquals(3, members.size());
		service.delete("RepoRole");
		// The whole JSON text is searched, so the name must appear nowhere in it.
		assertFalse(service.queryRoleList(null, null).toJSONString().contains("RepoRole"));
	}

	@Test(expected = UnsupportedOperationException.class)
	public void writesAreNotSupported() {
		new UsersServiceRepo().insertOrUpdateWithRole(new Users(), true);
	}
}
