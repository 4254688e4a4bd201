/*
 * Declares MyBatis data access for users: filtered and paged listings, a name-only listing, a
 * count, insert, update, lookup and delete.
 */
package com.dallerix.auth.mapper;

import com.dallerix.auth.vo.Users;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface UsersMapper {
	public List<Users> queryList(@Param("filters") String[] filters, @Param("enabled") String enabled, @Param("orderBy") String orderBy,
			@Param("fields") String fields, @Param("start") Integer start, @Param("count") Integer count);
	/**
	 * Takes the same values as queryList, but fields comes last, so arguments must be passed in
	 * this order.
	 */
	public List<Users> querySpecialList(@Param("filters") String[] filters, @Param("enabled") String enabled, @Param("orderBy") String orderBy,
			@Param("start") Integer start, @Param("count") Integer count,@Param("fields") String fields);
	public List<String> queryUsernames(@Param("filters") String[] filters, @Param("enabled") String enabled, @Param("orderBy") String orderBy,
			@Param("start") Integer start, @Param("count") Integer count);
	
	/**
	 * Takes only the filter and enabled arguments, with no ordering or paging.
	 */
	public Integer queryListCount(@Param("filters") String[] filters, @Param("enabled") String enabled);
	
	public void insert(Users users);
	
	public void update(Users users);
	
	/**
	 * Takes a Users object as the lookup key and returns a single Users row.
	 */
	public Users detail(Users users);
	
	public void delete(@Param("username") String username);
}
