/*
 * Declares MyBatis operations on user-role links: listing a user's roles or a role's users as
 * column maps, and inserting or deleting a link.
 */
package com.dallerix.auth.mapper;

import com.dallerix.auth.vo.UsersRolesRl;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 
 * <p><h3>UsersRolesRlMapper</h3>
 * <p>Mapper for the relationships between users and roles.
 */

public interface UsersRolesRlMapper {
	public List<Map<String,Object>> queryUserRolesList(@Param("username") String username);

	public void delete(UsersRolesRl usersRolesRl);

	public void insert(UsersRolesRl usersRolesRl);
	
	/**
	 * Returns a single object, so MyBatis fails if the query matches more than one row.
	 */
	public UsersRolesRl queryIsLockRecordRoles(@Param("username") String username);
	
	public List<Map<String,Object>> queryUserListByRoles(@Param("rolesName") String rolesName);
}
