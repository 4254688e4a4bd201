/*
 * Authorization action for managing datasources: its name is a fixed identifier, and its display
 * name is looked up in the message bundle under that same identifier.
 */
package com.dallerix.auth.security.policy.rolebased.actions;

import com.dallerix.auth.security.policy.rolebased.actions.messages.Messages;

import org.pentaho.platform.api.engine.IAuthorizationAction;

public class DatasourceManageAction implements IAuthorizationAction{

	/**
	 * Serves both as the action name reported to the platform and as the message key for the
	 * display name.
	 */
	public static final String NAME = "com.dallerix.auth.datasource.security.manage";

	@Override
	public String getName() {

		return NAME;
	}

	@Override
	public String getLocalizedDisplayName( final String localeString ) {

		return Messages.getInstance().getString( NAME );
	}
}
