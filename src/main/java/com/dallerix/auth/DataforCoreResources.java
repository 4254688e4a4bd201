/*
 * Reports server and session facts as JSON at /datafor-auth/api/core/getSysteminfo, and holds a
 * static load-time string that DataforAuthResource inserts into its HTML pages. The server
 * constants are read from PentahoSystem once, when the class loads; the load time stays null until
 * setLoadTime is called.
 */
package com.dallerix.auth;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.PentahoRequestContextHolder;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.util.messages.LocaleHelper;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 公共服务接口.
 * 
 */
@Path("/datafor-auth/api/core")
public class DataforCoreResources {
	
	/**
	 * Read from the system setting and falls back to "anonymousUser" when the setting is absent.
	 */
	private static String ANONYMOUS_USER = PentahoSystem.getSystemSetting("anonymous-authentication/anonymous-user", "anonymousUser");
	private static final Log log = LogFactory.getLog(DataforCoreResources.class);
	private static final String SERVER_NAME = PentahoSystem.getApplicationContext().getPentahoServerName();
	private static final String BASE_URL = PentahoSystem.getApplicationContext().getBaseUrl();
	private static final String SERVER_NAME_FULL = PentahoSystem.getApplicationContext().getFullyQualifiedServerURL();
	private static final String SOLUTION_ROOT_PATH = PentahoSystem.getApplicationContext().getSolutionRootPath();
  /**
   * Shared across all requests; it is null until setLoadTime runs.
   */
  private static String LOAD_TIME=null ;
    

	/**
	 * Adds the username only when an Authentication is present. The locale is the session's
	 * "locale_override" attribute, or, when that is null or empty, the language of LocaleHelper's
	 * current locale.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/getSysteminfo")
	public String getSystemInfo() throws JSONException {
		JSONObject json = new JSONObject();
    json.put("serverName", SERVER_NAME);
    json.put("serverNameFull", SERVER_NAME_FULL);
		json.put("baseUrl", BASE_URL);
		json.put("contextPath", PentahoRequestContextHolder.getRequestContext().getContextPath());
    json.put("loadTime", LOAD_TIME);
		Authentication existingAuth = SecurityContextHolder.getContext()
				.getAuthentication();
		if (existingAuth != null) {
			json.put("username", existingAuth.getName());
		}
		IPentahoSession pentahoSession = PentahoSessionHolder.getSession();
		String locale = (String) pentahoSession.getAttribute("locale_override");
		if ("".equals(locale) || locale == null) {
			locale = LocaleHelper.getLocale().getLanguage();
		}
		json.put("locale", locale);
		return json.toString();
	}
	
  public static String getLoadTime() {
  		return LOAD_TIME;
  	}

	/**
	 * Replaces the value that every later page render and getSystemInfo call returns.
	 */
	public static void setLoadTime(String loadTime) {
  		LOAD_TIME = loadTime;
}

    
	
}
