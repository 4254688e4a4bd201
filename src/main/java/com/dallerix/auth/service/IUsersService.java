/*
 * User listing methods take a filter, an enabled flag, a sort key and start/count paging and
 * return JSON objects, while lookups return one Users object by username and email or by mobile.
 * Maintenance covers delete, insert-or-update with roles (optionally including the password),
 * plain update and bulk upload. Password change and the forgotten-code flow report their outcome
 * as strings.
 */
package com.dallerix.auth.service;

import com.alibaba.fastjson.JSONObject;
import com.dallerix.auth.vo.Users;

import java.util.List;

/**
 * User lookup, maintenance, password change and forgotten-password flows.
 */
public interface IUsersService {
	
	JSONObject queryUsernames(String filter, String enabled, String orderBy, Integer start, Integer count);
	
	JSONObject querySpecialList(String filter, String enabled, String orderBy, Integer start, Integer count, String fields, boolean withEdit);
	
	Users queryUser(String username, String email);
	
	Users queryUserByMobile(String mobile);
	
	JSONObject queryUserList(String filter,String enabled, String orderBy, String fields, Boolean withRole,
							 Integer start, Integer count);
	
	void delete(Users users);
	
	JSONObject insertOrUpdateWithRole(Users users,  boolean updatePassword);
	
	void update(Users users);
	
	String upload(List<Users> users);
	
	String updatePassword(String username, String oldPwd, String newPwd);
	
	String getAnotherForgetCode(String username);
	
	String forgetPassword(String username, String code, String password);

	String genForgetCode(String username);
}
