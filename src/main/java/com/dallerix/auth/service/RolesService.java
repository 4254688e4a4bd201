/*
 * Database-backed role service: lists roles through a mapper, stamps a load time on insert, and on
 * delete removes the role and its user links in one transaction. User lookups by role go to the
 * user-role link service.
 */
package com.dallerix.auth.service;

import com.alibaba.fastjson.JSONObject;
import com.dallerix.auth.mapper.RolesMapper;
import com.dallerix.auth.vo.Roles;
import com.dallerix.auth.vo.UsersRolesRl;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

public class RolesService implements IRolesService {

	private RolesMapper rolesMapper;
	private UsersRolesRlService usersRolesRlService;
	private RolesMenuService rolesMenuService;

	public void setRolesMapper( final RolesMapper rolesMapper ) {

		this.rolesMapper = rolesMapper;
	}

	public void setUsersRolesRlService( final UsersRolesRlService usersRolesRlService ) {

		this.usersRolesRlService = usersRolesRlService;
	}

	public void setRolesMenuService( final RolesMenuService rolesMenuService ) {

		this.rolesMenuService = rolesMenuService;
	}

	@Override
	public JSONObject queryRoleList( final String authority, final String type ) {

		final JSONObject data = new JSONObject();
		final List<Roles> result = rolesMapper.queryList( authority, type );
		data.put( "list", result );
		data.put( "total", result.size() );
		return data;
	}

	@Override
	public void insert( final Roles roles ) {

		// Load time is taken from the server clock when the role is inserted, overwriting any
		// value the caller set.
		roles.setLoadDate( LocalDateTime.now() );
		rolesMapper.insert( roles );
	}

	/**
	 * Both deletes run in one transaction, so a RuntimeException while removing user links also
	 * undoes the role delete.
	 */
	@Override
	@Transactional(rollbackFor = RuntimeException.class)
	public void delete( final String authority ) {

		rolesMapper.delete( authority );
		// A link object carrying only the authority selects every user link for that role.
		final UsersRolesRl usersRolesRl = new UsersRolesRl();
		usersRolesRl.setAuthority( authority );
		usersRolesRlService.delete( usersRolesRl );
	}

	@Override
	public List<Map<String, Object>> queryUserListByRoles( final String rolesName ) {

		return usersRolesRlService.queryUserListByRoles( rolesName );
	}

}
