/*
 * Serves three HTML pages of a Pentaho plugin and two JSON endpoints that write and read rows of a
 * "users" table through a database connection looked up by name. Each page handler reads a
 * template from the plugin directory and fills in the web context path and the load-time string
 * held statically by DataforCoreResources. Both JSON endpoints resolve the named connection to a
 * DatabaseMeta, which quotes identifiers for that database's dialect, and then pass SQL text or
 * row data to MultitableDatasourceService.
 */
package com.dallerix.auth;

import com.dallerix.auth.datasource.wizard.service.impl.ConnectionServiceImpl;
import com.dallerix.auth.datasource.wizard.service.impl.MultitableDatasourceService;

import java.io.File;
import java.sql.Timestamp;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pentaho.database.model.IDatabaseConnection;
import org.pentaho.di.core.RowMetaAndData;
import org.pentaho.di.core.database.DatabaseMeta;
import org.pentaho.di.core.row.ValueMeta;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 外部认证系统方案.
 * 
 */
@Path("/datafor-auth/api")
public class DataforAuthResource {
	
	/**
	 * Resolved once, when the class loads, from the Pentaho solution path, and each page path
	 * appends "/resources/ui/..." to it.
	 */
	static private final String PLUGIN_DIR = PentahoSystem.getApplicationContext().getSolutionPath("system/datafor-auth/");



	private ConnectionServiceImpl connectionServiceImpl = new ConnectionServiceImpl();
	private MultitableDatasourceService multitableDatasourceService = new MultitableDatasourceService();

	private static String reg = "(?:')|(?:--)|(/\\*(?:.|[\\n\\r])*?\\*/)|"
			+ "(\\b(select|update|union|and|or|delete|insert|trancate|char|into|substr|ascii|declare|exec|count|master|into|drop|execute)\\b)";
	private static Pattern sqlPattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);

	/**
	 * Returns false as soon as the pattern is found anywhere in the string, so one forbidden token
	 * rejects the whole value.
	 */
	private boolean isValid(String str) {
		if (sqlPattern.matcher(str).find()) {
			return false;
		}
		return true;
	}

  /**
   * Returns null when index.html is missing or reading or substituting fails. The load time must
   * already have been set through DataforCoreResources.setLoadTime, because String.replace throws
   * on a null replacement and the catch then turns the page into null.
   */
  @GET
  @Produces("text/html")
  @Path("/index")
  public String pageIndex( @Context HttpServletRequest req, @Context HttpServletResponse res)  {	
                  // The context path comes from Spring's per-request holder, so this only works
                  // inside a servlet request that Spring has bound to the thread.
                  HttpServletRequest request = ( (ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String webName  = request.getContextPath();
      String html = null;
String path = PLUGIN_DIR + "/resources/ui/index.html";
File file = new File(path);
if (!file.exists()) {
return html;
}
try {
  html = FileUtils.readFileToString(file, "utf-8");
        html = html.replace("__WEBAPP_NAME__", webName);
  html = html.replace("__LOAD_VARIABLE__", DataforCoreResources.getLoadTime());
} catch (Exception e) {
  html = null;
}
		return html;
  }
    /**
     * Works like pageIndex but serves edit.html.
     */
    @GET
  @Produces("text/html")
  @Path("/edit")
  public String pageEdit( @Context HttpServletRequest req, @Context HttpServletResponse res)  {	
                  HttpServletRequest request = ( (ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String webName  = request.getContextPath();
      String html = null;
String path = PLUGIN_DIR + "/resources/ui/edit.html";
File file = new File(path);
if (!file.exists()) {
return html;
}
try {
  html = FileUtils.readFileToString(file, "utf-8");
        html = html.replace("__WEBAPP_NAME__", webName);
  html = html.replace("__LOAD_VARIABLE__", DataforCoreResources.getLoadTime());
} catch (Exception e) {
  html = null;
}
		return html;
  }
    /**
     * Works like pageIndex but serves data.html.
     */
    @GET
  @Produces("text/html")
  @Path("/data")
  public String pageData( @Context HttpServletRequest req, @Context HttpServletResponse res)  {	
                  HttpServletRequest request = ( (ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String webName  = request.getContextPath();
      String html = null;
String path = PLUGIN_DIR + "/resources/ui/data.html";
File file = new File(path);
if (!file.exists()) {
return html;
}
try {
  html = FileUtils.readFileToString(file, "utf-8");
        html = html.replace("__WEBAPP_NAME__", webName);
  html = html.replace("__LOAD_VARIABLE__", DataforCoreResources.getLoadTime());
} catch (Exception e) {
  html = null;
}
		return html;
  }
    
    /**
     * Inserts a users row when id is null and otherwise updates the row with that id. It returns
     * the service's JSON result, or success=false with the exception message.
     */
    @POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/metadata/update")
	public String metadataUpdate(@FormParam("confConnection") @DefaultValue("datafor") String confConnection,
			@FormParam("id") Integer id,
			@FormParam("username") String username,
			@FormParam("title") String title,
			@FormParam("firstname") String firstname,
			@FormParam("lastname") String lastname,
			@FormParam("dob") String dob,
			@FormParam("gender") String gender,
			@FormParam("phone") String phone,
			@FormParam("mobile") String mobile,
			@FormParam("email") String email,
			@FormParam("remark") String remark			
			)
			throws JSONException {

		JSONObject json = new JSONObject();
		boolean isInsert = false;
		try {
			String condition = " where 1=1 ";
			boolean hasCondition = false;
			IDatabaseConnection connection = connectionServiceImpl.getConnectionByName(confConnection);
		DatabaseMeta databaseMeta = multitableDatasourceService.getDatabaseMeta(connection);		
    // A non-null id selects the update path; a null id makes this an insert.
    if(id!=null && !("").equals(id)){
		condition += " and " + databaseMeta.quoteField("id") + "=" + id;
		hasCondition = true;			
			}else {
	            isInsert = true;//add
			}
			String tableName = "users";
			  // Every profile field is typed as a string, and update_time is stamped with the
			  // current time on both insert and update.
			  final RowMetaAndData table = new RowMetaAndData();
      table.addValue(new ValueMeta("username", ValueMeta.TYPE_STRING), username);
      table.addValue(new ValueMeta("title", ValueMeta.TYPE_STRING), title);
      table.addValue(new ValueMeta("firstname", ValueMeta.TYPE_STRING), firstname);
      table.addValue(new ValueMeta("lastname", ValueMeta.TYPE_STRING), lastname);
      table.addValue(new ValueMeta("dob", ValueMeta.TYPE_STRING), dob);
      table.addValue(new ValueMeta("gender", ValueMeta.TYPE_STRING), gender);
      table.addValue(new ValueMeta("phone", ValueMeta.TYPE_STRING), phone);
      table.addValue(new ValueMeta("mobile", ValueMeta.TYPE_STRING), mobile);
      table.addValue(new ValueMeta("email", ValueMeta.TYPE_STRING), email);
      table.addValue(new ValueMeta("remark", ValueMeta.TYPE_STRING), remark);		  		  
      table.addValue(new ValueMeta("update_time", ValueMeta.TYPE_TIMESTAMP), new Timestamp(System.currentTimeMillis()));
			SecurityContextHolder.getContext().getAuthentication();
      if (isInsert) {    	 
		// add_time is added only on insert, so an update leaves the stored value as it was.
		table.addValue(new ValueMeta("add_time", ValueMeta.TYPE_STRING), new Timestamp(System.currentTimeMillis()));
		json = multitableDatasourceService.insertRow(table, tableName, connection);
      } else if (hasCondition) {
           // id goes last as the key column, and its name is passed to updateRow to match the row
           // being updated.
           table.addValue(new ValueMeta("id", ValueMeta.TYPE_INTEGER), new Long(id));
		json = multitableDatasourceService.updateRow(table, "id", tableName, connection);
			} else {
				json.put("success", false);
				json.put("msg", "one condition at least");
			}

		} catch (Exception e) {
			e.printStackTrace();
			json.put("success", false);
			json.put("msg", e.getMessage());
			e.printStackTrace();
		}

		return json.toString();
	}
 
  /**
   * Filters users by id and/or username. If neither is given, the condition stays "where 1=1" and
   * every row is returned. The reply is {success, msg, data} with one object per row.
   */
  @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/metadata/query")
    public String metadataQuery(@FormParam("confConnection") @DefaultValue("datafor") String confConnection,
@FormParam("id") Integer id,@FormParam("username") String username)
            throws JSONException {

        JSONObject json = new JSONObject();
        try {

                                                      // The order here must match the select list built
                                                      // from it, because each result row is read back by
                                                      // position j.
                                                      String[] columns = { "id","username","title","firstname","lastname","dob","gender","phone","mobile","email","remark","add_time","update_time" };
                    String condition = "where 1=1 ";

            IDatabaseConnection connection = connectionServiceImpl.getConnectionByName(confConnection);
DatabaseMeta databaseMeta = multitableDatasourceService.getDatabaseMeta(connection);
            boolean hasCondition = false;
if (id != null && !"".equals(id)) {                
hasCondition = true;
condition += " and " + databaseMeta.quoteField("id") + "=" + id;            
}
if (username != null && !"".equals(username)) {               
    // The username is checked against the keyword pattern before any SQL is built; a match returns
    // at once with success=false.
    if(!isValid(username)){
        json.put("success", false);
        json.put("msg", username+" is danger");
        return json.toString();
    }
hasCondition = true;
// username is a string literal, quoted by the database dialect
condition += " and " + databaseMeta.quoteField("username") + "=" + databaseMeta.quoteSQLString(username);            
}
final List<Object[]> rows = multitableDatasourceService
            .getSqlRows("select " + concat(columns, databaseMeta) +
             " from users " + condition, connection, 0);
            JSONArray data = new JSONArray();
            int columnSize = columns.length;
            for (Object[] row : rows) {
                JSONObject piece = new JSONObject();
                // Null column values are skipped, so the key is missing from that row's object
                // instead of holding a null.
                for (int j = 0; j < columnSize; j++) {
                    if (row[j] != null) {
                        piece.put(columns[j], row[j]);                    
                     }
                }
                 data.put(piece);
            }

            json.put("success", true);
            json.put("msg", "");
            json.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
            json.put("success", false);
            json.put("msg", e.getMessage());
            e.printStackTrace();
        }

        return json.toString();
    }
	
	/**
	 * Joins the names with commas and passes every name except the last through quoteField. For
	 * example, {"id","username"} gives quoted id, then ",", then username as written. An empty
	 * array gives offset -1 and fails on arr[-1].
	 */
	private String concat(String[] arr, DatabaseMeta databaseMeta) {
		StringBuilder sb = new StringBuilder(arr.length * 2);
		int offset = arr.length - 1;
		for (int i = 0; i < offset; i++) {
			sb.append(databaseMeta.quoteField(arr[i])).append(",");
		}
		sb.append(arr[offset]);
		return sb.toString();
	}

}
