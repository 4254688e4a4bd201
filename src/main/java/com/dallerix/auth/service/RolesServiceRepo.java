/*
 * Role service backed by the platform's user and role store rather than the database. Each method
 * calls a UserRoleDaoService owned by this object and wraps checked failures in RuntimeException
 * with the role name in the message. Role listings get their type from UsersService.getRoleType
 * and are filtered by it.
 */
package com.dallerix.auth.service;

import com.alibaba.fastjson.JSONObject;
import com.dallerix.auth.vo.Roles;
import com.google.gwt.dev.util.collect.HashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pentaho.platform.web.http.api.resources.RoleListWrapper;
import org.pentaho.platform.web.http.api.resources.UserListWrapper;
import org.pentaho.platform.web.http.api.resources.services.UserRoleDaoService;

public class RolesServiceRepo implements IRolesService {

	/**
	 * Created directly rather than injected, so each instance has its own DAO service.
	 */
	private UserRoleDaoService userRoleDaoService = new UserRoleDaoService();

	@Override
	public JSONObject queryRoleList( final String authority, final String type ) {

		final JSONObject data = new JSONObject();
		final RoleListWrapper roleListWrapper = userRoleDaoService.getRoles();
		final List<String> roles = roleListWrapper.getRoles();
		final int total = roles.size();
		final List<Roles> result = new ArrayList<Roles>( total );
		for ( int i = 0; i < total; i ++ ) {
			final Roles role = new Roles();
			role.setAuthority( roles.get( i ) );
			// Type is derived from the role name, so roles whose names yield another type are
			// dropped when a type is given.
			role.setType( UsersService.getRoleType( roles.get( i ) ) );
			if ( type == null || type.equals( role.getType() ) ) {
				result.add( role );
			}

		}
		data.put( "list", result );
		data.put( "total", result.size() );
		return data;
	}

	@Override
	public void insert( final Roles roles ) {

		try {
			userRoleDaoService.createRole( roles.getAuthority() );
		} catch ( final Exception e ) {
			throw new RuntimeException( "cannot create role[" + roles.getAuthority() + "]:" + e.getMessage(), e );
		}
	}

	@Override
	public void delete( final String authority ) {

		try {
			userRoleDaoService.deleteRoles( authority );
		} catch ( final Exception e ) {
			throw new RuntimeException( "cannot delete role[" + authority + "]:" + e.getMessage(), e );
		}
	}

	@Override
	public List<Map<String, Object>> queryUserListByRoles( final String authority ) {

		try {
			final UserListWrapper userListWrapper = userRoleDaoService.getRoleMembers( authority );
			final List<String> list = userListWrapper.getUsers();
			final List<Map<String, Object>> result = new ArrayList<Map<String, Object>>( list.size() );
			for ( final String username : list ) {
				final Map<String, Object> map = new HashMap();
				map.put( "username", username );
				result.add( map );
			}
			return result;
		} catch ( final Exception e ) {
			throw new RuntimeException( "cannot create role[" + authority + "]:" + e.getMessage(), e );
		}
	}

}
