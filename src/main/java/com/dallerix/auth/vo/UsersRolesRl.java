/*
 * Holds one row of users_roles_rl, linking a username to a role's authority name.
 */
package com.dallerix.auth.vo;

import java.time.LocalDateTime;

/**
 * A row of the users_roles_rl table.
 */
public class UsersRolesRl {
	private String username;
	private String authority;
	/**
	 * The time the link row was loaded.
	 */
	private LocalDateTime loadDate;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public LocalDateTime getLoadDate() {
		return loadDate;
	}

	public void setLoadDate(LocalDateTime loadDate) {
		this.loadDate = loadDate;
	}
}
