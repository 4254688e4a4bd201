/*
 * Declares MyBatis operations over menus and role-menu links, returning rows as column-keyed maps
 * and inserting or deleting links by role id.
 */
package com.dallerix.auth.mapper;

import com.dallerix.auth.vo.RolesMenuRl;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 
 * <p><h3>RolesMenuMapper</h3>
 * <p>Mapper for role-menu relationships and the menu tree.
 *
 */

public interface RolesMenuMapper {
	/**
	 * Each map holds one row keyed by column name, so no entity class is needed.
	 */
	public List<Map<String,Object>> queryMenuList();

	public List<Map<String,Object>> queryRolesMenuList(@Param("rolesId") Integer rolesId);
	
	public void insert(RolesMenuRl rolesMenuRl);
	
	public void delete(@Param("rolesId") Integer rolesId);
}
