/*
 * Checks the action's fixed name key and its English display name for locale en.
 */
package com.dallerix.auth.security;

import static org.junit.Assert.assertEquals;

import com.dallerix.auth.security.policy.rolebased.actions.DatasourceManageAction;

import org.junit.Test;

public class DatasourceManageActionTest {

	@Test
	public void displayNameComesFromTheBundle() {
		DatasourceManageAction action = new DatasourceManageAction();
		assertEquals("com.dallerix.auth.datasource.security.manage", action.getName());
		assertEquals("Manage Data Sources", action.getLocalizedDisplayName("en"));
	}
}
