/*
 * Maintains which menus a role can access by delegating to a mapper. insertRolesMenu replaces a
 * role's whole menu set: it deletes the existing links and then inserts one link per menu id,
 * inside a transaction.
 */
package com.dallerix.auth.service;

import com.dallerix.auth.mapper.RolesMenuMapper;
import com.dallerix.auth.vo.RolesMenuRl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

public class RolesMenuService {

	private RolesMenuMapper rolesMenuMapper;

	public void setRolesMenuMapper( final RolesMenuMapper rolesMenuMapper ) {

		this.rolesMenuMapper = rolesMenuMapper;
	}

	public List<Map<String, Object>> queryMenuList() {

		return rolesMenuMapper.queryMenuList();
	}

	public List<Map<String, Object>> queryRolesMenuList( final Integer id ) {

		return rolesMenuMapper.queryRolesMenuList( id );
	}

	public void insert( final RolesMenuRl rolesMenuRl ) {

		rolesMenuMapper.insert( rolesMenuRl );
	}

	public void delete( final Integer rolesId ) {

		rolesMenuMapper.delete( rolesId );
	}

	/**
	 * menuIds is "&"-separated and empty pieces are skipped, e.g. "3&&7" links menus 3 and 7. A
	 * non-numeric id throws NumberFormatException, a RuntimeException, so the earlier delete is
	 * rolled back.
	 */
	@Transactional(rollbackFor = RuntimeException.class)
	public void insertRolesMenu( final Integer rolesId, final String menuIds ) {

		// remove old relationship
		delete( rolesId );
		// add menu for roles
		Arrays.stream( menuIds.split( "&" ) )
			.filter( menuId -> !menuId.isEmpty() )
			.forEach( menuId -> {
				final RolesMenuRl rolesMenuRl = new RolesMenuRl();
				rolesMenuRl.setMenuId( Integer.parseInt( menuId ) );
				rolesMenuRl.setRolesId( rolesId );
				insert( rolesMenuRl );
			} );
	}
}
