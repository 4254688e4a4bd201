/*
 * Asks the Pentaho authorization policy whether the current user may perform the
 * administer-security action, which serves as the system-administrator check.
 */
package com.dallerix.auth.util;

import org.pentaho.platform.api.engine.IAuthorizationPolicy;
import org.pentaho.platform.engine.core.system.PentahoSystem;

public class SessionUtils {
    /**
     * 判断是否系统管理员
     * @return 是否系统管理员
     */
    public static boolean canAdminister() {
        IAuthorizationPolicy policy = PentahoSystem.get(IAuthorizationPolicy.class);
        return policy.isAllowed("org.pentaho.security.administerSecurity");
    }
}
