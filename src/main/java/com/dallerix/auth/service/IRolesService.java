/*
 * Role operations: list roles as a JSON object filtered by authority and type, create and delete a
 * role, and list the users holding a role.
 */
package com.dallerix.auth.service;

import com.alibaba.fastjson.JSONObject;
import com.dallerix.auth.vo.Roles;

import java.util.List;
import java.util.Map;

public interface IRolesService {
	
	JSONObject queryRoleList(String authority, String type);
	
	void insert(Roles roles);
	
	void delete(String authority);
	
	List<Map<String, Object>> queryUserListByRoles(String rolesName);

}
