/*
 * Declares MyBatis data access for roles: a listing with its matching count, insert, and lookup
 * and delete keyed by authority.
 */
package com.dallerix.auth.mapper;

import com.dallerix.auth.vo.Roles;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RolesMapper {
	public List<Roles> queryList(@Param("authority") String authority, @Param("type") String type);
	
	public Integer queryListCount(@Param("authority") String authority, @Param("type") String type);
	
	public void insert(Roles roles);

	public void detail(@Param("authority") String authority);
	
	public void delete(@Param("authority") String authority);
}
