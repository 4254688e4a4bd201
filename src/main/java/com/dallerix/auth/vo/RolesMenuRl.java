/*
 * Holds one row of roles_menu_rl, linking one role id to one menu id. Each pair is its own row.
 */
package com.dallerix.auth.vo;

/**
 * A row of the roles_menu_rl table.
 */
public class RolesMenuRl {
	private Integer rolesId;
	private Integer menuId;

	public Integer getRolesId() {
		return rolesId;
	}

	public void setRolesId(Integer rolesId) {
		this.rolesId = rolesId;
	}

	public Integer getMenuId() {
		return menuId;
	}

	public void setMenuId(Integer menuId) {
		this.menuId = menuId;
	}
}
