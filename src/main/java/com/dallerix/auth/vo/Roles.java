package com.dallerix.auth.vo;

import java.time.LocalDateTime;

/**
 * A row of the roles table; type "2" is a user type, "1" a built-in role, "0" one added by hand.
 */
public class Roles {
	/**
	 * Integer rather than int, so a row that is not yet saved can have no id.
	 */
	private Integer id;
	private String authority;
	/**
	 * Type codes are strings, and tests read them with getString.
	 */
	private String type;
	private LocalDateTime loadDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public LocalDateTime getLoadDate() {
		return loadDate;
	}

	public void setLoadDate(LocalDateTime loadDate) {
		this.loadDate = loadDate;
	}
}
