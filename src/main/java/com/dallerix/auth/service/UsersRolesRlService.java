/*
 * Keeps the user-to-authority link rows through UsersRolesRlMapper: inserts stamp a load date,
 * deletes go by example, and insertUserRoles replaces every link a user has in one transaction,
 * with the user type stored as the first authority. queryIsLockRecordRoles reads the user name
 * from the Spring Security context, so it needs an authenticated request.
 */
package com.dallerix.auth.service;

import com.dallerix.auth.mapper.UsersRolesRlMapper;
import com.dallerix.auth.vo.UsersRolesRl;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

public class UsersRolesRlService {

	/**
	 * String.split treats this as a regex, and "&" has no special meaning there, so it splits on
	 * the literal character.
	 */
	private static String SPLIT = "&";

	private UsersRolesRlMapper usersRolesRlMapper;
	

	
	public void setUsersRolesRlMapper(UsersRolesRlMapper usersRolesRlMapper) {
		this.usersRolesRlMapper = usersRolesRlMapper;
	}

	public List<Map<String,Object>> queryUserRolesList(String username) {
		return this.usersRolesRlMapper.queryUserRolesList(username);
	}
	
	public void insert(UsersRolesRl usersRolesRl) {
		usersRolesRl.setLoadDate(LocalDateTime.now());
		usersRolesRlMapper.insert(usersRolesRl);
	}
	
	public void delete(UsersRolesRl usersRolesRl) {
		usersRolesRlMapper.delete(usersRolesRl);
	}
	
	public boolean queryIsLockRecordRoles() {
		String username = SecurityContextHolder.getContext().getAuthentication().getName();
		return null != this.usersRolesRlMapper.queryIsLockRecordRoles(username);
	}
	
	/**
	 * Deletes all links for the user first, because the probe carries only the username, and then
	 * inserts one row per authority. A runtime exception rolls back the delete as well, so the old
	 * links come back. For example, with usertype null and authoritys "A&B", usertype becomes
	 * SYS_Reader, the string becomes "SYS_Reader&A&B", and three rows are inserted.
	 */
	@Transactional(rollbackFor = RuntimeException.class)
	public void insertUserRoles(String username,String usertype,String authoritys) {
		UsersRolesRl u = new UsersRolesRl();
		u.setUsername(username);
		this.delete(u);
		if(StringUtils.isEmpty(usertype)) {
			usertype = UsersService.USER_TYPE_READER;
        }
        if(StringUtils.isEmpty(authoritys)){
        	authoritys = usertype;
        }else{
        	authoritys = usertype + SPLIT + authoritys;
        }
		Arrays.stream(authoritys.split(SPLIT)).forEach(authority->{
			UsersRolesRl usersRolesRl = new UsersRolesRl();
			usersRolesRl.setUsername(username);
			usersRolesRl.setAuthority(authority);
			usersRolesRl.setLoadDate(LocalDateTime.now());
			
			this.insert(usersRolesRl);
		});
	}
	
	public List<Map<String,Object>> queryUserListByRoles(String rolesName) {
		return usersRolesRlMapper.queryUserListByRoles(rolesName);
	}
}
