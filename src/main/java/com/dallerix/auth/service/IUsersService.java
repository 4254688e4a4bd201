package com.dallerix.auth.service;

import com.alibaba.fastjson.JSONObject;
import com.dallerix.auth.vo.Users;

import java.util.List;

/**
 * User lookup, maintenance, password change and forgotten-password flows, scoped per domain where
 * a domain is taken.
 */
public interface IUsersService {
	
	JSONObject queryUsernames(String domain, String q, String type, Integer start, Integer limit);
	
	JSONObject querySpecialList(String domain, String q, String nickname, Integer page, Integer limit, String sort, boolean asc);
	
	Users queryUser(String username, String domain);
	
	Users queryUserByMobile(String mobile);
	
	JSONObject queryUserList(String domain,String username, String type, String name, Boolean enabled,
							 Integer start, Integer limit);
	
	void delete(Users users);
	
	JSONObject insertOrUpdateWithRole(Users users,  boolean needGenPwd);
	
	void update(Users users);
	
	String upload(List<Users> users);
	
	String updatePassword(String domain, String newPassword, String oldPassword);
	
	String getAnotherForgetCode(String username);
	
	String forgetPassword(String domain, String password, String forgetCode);

	String genForgetCode(String username);
}
