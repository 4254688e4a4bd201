/*
 * Database-backed user service with five jobs: paged user queries, attaching role data, creating
 * and updating accounts with hashed passwords, Excel export, and forgot-password codes. Filters
 * split on spaces become terms wrapped in "%", and the same filters feed both the list query and
 * the count query. Role rows come from UsersRolesRlService and are folded by transUser into
 * usertype, canEdit and an "&"-joined roles string. A create or update writes the users row first
 * and then rebuilds the role links; a delete removes both inside one transaction. Verification
 * codes live only in the process-local LocalCache singleton and are keyed by a group prefix plus
 * the caller's key.
 */
package com.dallerix.auth.service;

import com.alibaba.fastjson.JSONObject;
import com.dallerix.auth.mapper.UsersMapper;
import com.dallerix.auth.util.LocalCache;
import com.dallerix.auth.util.MD5Utils;
import com.dallerix.auth.util.RandomUtil;
import com.dallerix.auth.vo.Result;
import com.dallerix.auth.vo.Users;
import com.dallerix.auth.vo.UsersRolesRl;

import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

public class UsersService implements IUsersService{
	
	
	/**
	 * Prefixed to the key of each forgot-password code in localCache, so those codes cannot
	 * collide with other code groups.
	 */
	public static String GROUP_FORGET = "_ForgetPass@_";

	private Logger logger = LoggerFactory.getLogger(UsersService.class);
	

	public static String USER_TYPE_ADMINISTRATOR = "Administrator";// 管理员
	public static String USER_TYPE_CREATOR = "SYS_Creator"; // 创建者
	public static String USER_TYPE_READER = "SYS_Reader";   // 阅读者
	
	// 哪些用户类型可以编辑角色信息
	public static List<String> canEditRoles = Arrays.asList(USER_TYPE_ADMINISTRATOR,USER_TYPE_CREATOR);
	// 用户类型角色集合
	public static List<String> userTypeRoles = Arrays.asList(USER_TYPE_READER,USER_TYPE_CREATOR,USER_TYPE_ADMINISTRATOR);
    
	private UsersMapper usersMapper;
	
	private UsersRolesRlService usersRolesRlService;
	
	/**
	 * A single shared cache instance, so a code stored by genCode can be read back by
	 * getForgetCode through the same object.
	 */
	private final LocalCache localCache = LocalCache.getInstance();
		
	public void setUsersMapper(UsersMapper usersMapper) {
		this.usersMapper = usersMapper;
	}

	public void setUsersRolesRlService(UsersRolesRlService usersRolesRlService) {
		this.usersRolesRlService = usersRolesRlService;
	}
	/**
	 * Returns null for a null or empty filter. A filter with no space becomes one pattern,
	 * untrimmed. Otherwise the filter is trimmed, split on spaces, and each term is wrapped in
	 * "%": "ab cd" gives ["%ab%","%cd%"], and " ab" gives ["%ab%"].
	 */
	public String[] filterToArray(String filter) {
		if (filter != null && !"".equals(filter)) {
			if ( !filter.contains(" ") ) { 
				return new String[] { "%"+filter+"%" };
			} else {
				String[] arr = filter.trim().split(" ");
				int size = arr.length;				
				for(int i=0;i<size;i++){
					arr[i] = "%" +arr[i]+ "%";
				}				
				return arr;				
			}
		}		
		return null;		
	}
	/**
	 * When withRole is set, role rows are loaded per user on a parallel stream, and each lambda
	 * touches only its own Users object. total is the size of the returned list only when start
	 * and count are both null; otherwise it comes from the count query, which sees filters and
	 * enabled but not orderBy or fields.
	 */
	@Override
	public JSONObject queryUserList(String filter, String enabled, String orderBy, String fields,Boolean withRole, Integer start, Integer count) {
		JSONObject data = new JSONObject();
		String[] filters = filterToArray(filter);
		List<Users> result = this.usersMapper.queryList(filters,enabled,orderBy,fields, start,count);
		
		if(Boolean.TRUE.equals(withRole)) {
			result.parallelStream().forEach(user->{
				List<Map<String,Object>> list = this.usersRolesRlService.queryUserRolesList(user.getUsername());
				user.setRolesList(list);
				transUser(user);
			});
		}
		
		Integer total;
		if (start == null && count == null)
		{
			total = result.size();
		}
		else 
		{
			total = this.usersMapper.queryListCount(filters,enabled);
		}

		data.put("list",result);
		data.put("total",total);

		return data;

	}
	
	/**
	 * With a null rolesList the user is left untouched. Otherwise canEdit is reset to false. Each
	 * user-type role sets usertype, so the last one wins, and it grants canEdit if it is
	 * Administrator or SYS_Creator. All other roles are joined with "&". For example, [SYS_Reader,
	 * R1, Administrator, R2] gives usertype Administrator, canEdit true and roles "R1&R2".
	 */
	public static void transUser(Users user) {
		List<Map<String,Object>> list = user.getRolesList();
		if(list == null) return;
		user.setCanEdit(false);
		StringBuilder roles = new StringBuilder();
		int i = 0;
		for(Map<String,Object> r : list) {
			String rolename = (String)r.get("rolename");
			if(userTypeRoles.contains(rolename)) {
				user.setUsertype(rolename);
				if(canEditRoles.contains(rolename)) {
					user.setCanEdit(true);
				}
				continue;
			}
			if(i++ > 0) {
				roles.append("&");
			}
			roles.append(rolename);
		}
		user.setRoles(roles.toString());
	}
	
	/**
	 * With withEdit set, roles are decoded only to fill usertype and canEdit; rolesList and roles
	 * are then cleared, so no role names are returned. total follows the same rule as
	 * queryUserList.
	 */
	@Override
	public JSONObject querySpecialList(String filter, String enabled, String orderBy, Integer start, Integer count, String fields,boolean withEdit) {
		JSONObject data = new JSONObject();
		String[] filters = filterToArray(filter);
		List<Users> result = this.usersMapper.querySpecialList(filters,enabled,orderBy,start,count,fields);
		
		if(withEdit) {
			result.parallelStream().forEach(user->{
				List<Map<String,Object>> list = this.usersRolesRlService.queryUserRolesList(user.getUsername());
				user.setRolesList(list);
				transUser(user);
				user.setRolesList(null);
				user.setRoles(null);
			});
		}
		
		Integer total;

		if (start == null && count == null) {
			total = result.size();
		} else {
			total = this.usersMapper.queryListCount(filters,enabled);
		}
		
		data.put("list",result);
		data.put("total",total);
		
		return data;
	}
	
	/**
	 * Returns bare usernames; total is the list size when both paging arguments are null,
	 * otherwise the count from the mapper.
	 */
	@Override
	public JSONObject queryUsernames(String filter, String enabled, String orderBy, Integer start, Integer count) {
		
		JSONObject data = new JSONObject();

		String[] filters = filterToArray(filter);
		List<String> result = this.usersMapper.queryUsernames(filters, enabled, orderBy, start, count);
		
		Integer total;

		if (start == null && count == null) {
			total = result.size();
		} else {
			total = this.usersMapper.queryListCount(filters,enabled);
		}
		
		data.put("list",result);
		data.put("total",total);
		
		return data;

	}
	
	/**
	 * An empty username falls back to the authenticated principal. The old password is checked
	 * against the stored hash, and the update carries only the username and the new password,
	 * which update() hashes. Results are Result-formatted strings, not exceptions.
	 */
	@Override
	public String updatePassword(String username,String oldPwd,String newPwd) {
		Users u = new Users();
		if(StringUtils.isEmpty(username)){
			username = SecurityContextHolder.getContext().getAuthentication().getName();
		}
		u.setUsername(username);
		Users users = queryUser(username,null);
		if(null == users){
			return Result.fail("user not found");
		}
		if(!MD5Utils.passwordIsTrue(oldPwd,users.getPassword())){
			return Result.fail("wrong password");
		}
		u.setPassword(newPwd);
		update(u);
		return Result.success("update success");
	}
	/**
	 * New accounts are always enabled ("1"), the password is hashed before storage, and
	 * create_time and update_time get the same instant.
	 */
	public void insert(Users users) {
		users.setEnabled("1");
		users.setPassword(MD5Utils.string2MD5(users.getPassword()));
		users.setCreate_time(LocalDateTime.now());
		users.setUpdate_time(users.getCreate_time());
		this.usersMapper.insert(users);
	}
	
	/**
	 * Only a non-empty password is hashed, so a null password stays null in the update;
	 * update_time is refreshed on every call.
	 */
	@Override
	public void update(Users users) {	
		if (!StringUtils.isEmpty(users.getPassword())) {
			users.setPassword(MD5Utils.string2MD5(users.getPassword()));
		}
		users.setUpdate_time(LocalDateTime.now());
		this.usersMapper.update(users);
	}

	
	/**
	 * Inserts when no user has this username, otherwise updates; with updatePassword false the
	 * incoming password is dropped first. Role links are rebuilt only when roles or usertype is
	 * non-null. The row write and the role rebuild are separate calls, and an exception from
	 * either is caught and returned as success false with its message.
	 */
	@Override
	public JSONObject insertOrUpdateWithRole(Users users, boolean updatePassword) {
		JSONObject jo = new JSONObject();

		String username = users.getUsername();

		if (StringUtils.isEmpty(username)) {
			jo.put("success", false);
			jo.put("msg", "username can  not be empty");
		} else {
			jo.put("username", username);

			try {
				Users old = this.queryUser(username,null);
				if (old == null) {
					this.insert(users);
				} else {
					if (!updatePassword) {
						users.setPassword(null);
					}
					this.update(users);
				}
				String roles = users.getRoles();
				String usertype = users.getUsertype();
				if(roles != null || usertype != null){
					this.usersRolesRlService.insertUserRoles(username,usertype,roles);
				}
				jo.put("success", true);
			} catch (Exception e) {
				jo.put("success", false);
				jo.put("msg", e.getMessage());
			}
		}

		return jo;
	}
	/**
	 * Removes the users row and every role link for that username; a runtime exception rolls back
	 * both.
	 */
	@Override
	@Transactional(rollbackFor = RuntimeException.class)
	public void delete(Users users) {
		this.usersMapper.delete(users.getUsername());
		UsersRolesRl usersRolesRl = new UsersRolesRl();
		usersRolesRl.setUsername(users.getUsername());
		usersRolesRlService.delete(usersRolesRl);
	}

	/**
	 * Each user goes through insertOrUpdateWithRole with updatePassword false, so existing users
	 * keep their password. The result is a JSON array with one result per input, in input order,
	 * and one failure does not stop the rest.
	 */
	@Override
	public String upload(List<Users> list) {
		JSONArray ja = new JSONArray();
		int len =  list.size();
		for (int i=0; i < len; i++ ) {			
			Users users = list.get(i);
			JSONObject jo =this.insertOrUpdateWithRole(users, false);
			ja.put(jo);
		}
		return ja.toString();
	}
	
	/**
	 * Substring matching, with Administrator checked before SYS_Creator:
	 * "SYS_Creator&Administrator" gives Administrator, and null or no match gives SYS_Reader.
	 */
	public String getUserType(String roles) {
		if(roles == null)
			return USER_TYPE_READER;
		if(roles.contains(USER_TYPE_ADMINISTRATOR))
			return USER_TYPE_ADMINISTRATOR;
		if(roles.contains(USER_TYPE_CREATOR))
			return USER_TYPE_CREATOR;
		return USER_TYPE_READER;
	}
	/**
	 * Maps the three user types to "2", Authenticated and Anonymous to "1", any other role to "0",
	 * and null to null.
	 */
	public static String getRoleType(String role) {
		if(role == null)
			return null;
		if(role.equals(USER_TYPE_ADMINISTRATOR))
			return "2";
		if(role.equals(USER_TYPE_CREATOR))
			return "2";
		if(role.equals(USER_TYPE_READER))
			return "2";
		if(role.equals("Authenticated"))
			return "1";
		if(role.equals("Anonymous"))
			return "1";
		return "0";
	}
	/**
	 * Loads all users with roles and no paging, then writes one header row and one row per user.
	 * The password column is always blank, and a missing timestamp is filled with the current
	 * time. flushBuffer commits the headers before the workbook is streamed, and an IOException is
	 * only logged.
	 */
	public void download(HttpServletResponse response) {
		List<Users> result = (List<Users>)queryUserList(null, null, null, null, true, null, null).get("list");
		XSSFWorkbook wb;
		try {
			wb = new XSSFWorkbook();
			Sheet sheet = wb.createSheet("user");
			int rowIndex = 0;	
			Row row = sheet.createRow(rowIndex);
			int c = 0;
			row.createCell(c++).setCellValue("username");
			row.createCell(c++).setCellValue("password");
			row.createCell(c++).setCellValue("company");
			row.createCell(c++).setCellValue("dept");
			row.createCell(c++).setCellValue("title");
			row.createCell(c++).setCellValue("name");
			row.createCell(c++).setCellValue("dob");
			row.createCell(c++).setCellValue("mobile");
			row.createCell(c++).setCellValue("email");
			row.createCell(c++).setCellValue("enabled");
			row.createCell(c++).setCellValue("description");					
			row.createCell(c++).setCellValue("usertype");
			row.createCell(c++).setCellValue("roles");
			row.createCell(c++).setCellValue("create_time");
			row.createCell(c++).setCellValue("update_time");

			int len = result.size();					
			for (int i=0; i<len; i++ ) {			
				Users user = result.get(i);
				Row r = sheet.createRow(i+1);
				c = 0;
				r.createCell(c++).setCellValue(isNull(user.getUsername()));
				r.createCell(c++).setCellValue("");
				r.createCell(c++).setCellValue(isNull(user.getCompany()));
				r.createCell(c++).setCellValue(isNull(user.getDept()));
				r.createCell(c++).setCellValue(isNull(user.getTitle()));
				r.createCell(c++).setCellValue(isNull(user.getName()));
				r.createCell(c++).setCellValue(isNull(user.getDob()));
				r.createCell(c++).setCellValue(isNull(user.getMobile()));
				r.createCell(c++).setCellValue(isNull(user.getEmail()));
				r.createCell(c++).setCellValue(user.getEnabled().equals("1")?"1":"0");
				r.createCell(c++).setCellValue(isNull(user.getDescription()));		
				r.createCell(c++).setCellValue(isNull(user.getUsertype()));
				r.createCell(c++).setCellValue(isNull(user.getRoles()));
				r.createCell(c++).setCellValue(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(user.getCreate_time()==null?LocalDateTime.now():user.getCreate_time()));
				r.createCell(c++).setCellValue(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(user.getUpdate_time()==null?LocalDateTime.now():user.getUpdate_time()));		
			}		
			//设置相应头  
	        response.setHeader("Content-Disposition", "attachment;filename=user.xlsx");  
	        response.setContentType("application/x-download");  
	        response.setCharacterEncoding("UTF-8"); 
	        response.addHeader("Pragma","no-cache");
	        response.addHeader("Cache-Control","no-cache");
	        response.flushBuffer();
	        //设置流
			OutputStream out = response.getOutputStream();
			wb.write(out);
			out.flush();			
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Builds a probe with username and email, and the mapper's detail query picks the matching
	 * user.
	 */
	@Override
	public Users queryUser(String username,String email) {
		Users condition = new Users();
		condition.setUsername(username);
		condition.setEmail(email);
		return this.usersMapper.detail(condition);
	}

	@Override
	public Users queryUserByMobile(String mobile) {
		Users condition = new Users();
		condition.setMobile(mobile);
		return this.usersMapper.detail(condition);
	}

	/**
	 * Uses an expire value of 3600_000, in the same unit LocalCache.set receives for the 60_000
	 * backup copy below.
	 */
	public String genCode(String group,String key){
		return genCode(group,key,3600_000);
	}
	/**
	 * The cache key is group and key concatenated, so the same key under different groups holds
	 * separate codes.
	 */
	public String genCode(String group,String key,long expire){
		String code = RandomUtil.getRandom(6);// 生成验证码
		localCache.set(group + key ,code ,expire);// 存在缓存中
		return code;
	}

	private static String ANOTHER_KEY = "_@ANOTHER@_";// 防止验证码被覆盖

	/**
	 * Stores the same code twice: under GROUP_FORGET plus key with the default expiry, and under
	 * ANOTHER_KEY plus GROUP_FORGET plus key for 60_000. getAnotherForgetCode reads the second
	 * copy.
	 */
	@Override
	public String genForgetCode(String key){
		String code = genCode(GROUP_FORGET,key);// 生成验证码
		localCache.set(ANOTHER_KEY + GROUP_FORGET + key,code ,60_000);// 防止被上一个覆盖（缓存60秒）
		return code;
	}

	public String getForgetCode(String key){
		return (String) localCache.get(GROUP_FORGET + key);// 获取找回密码的验证码
	}

	@Override
	public String getAnotherForgetCode(String key){
		return (String) localCache.get(ANOTHER_KEY + GROUP_FORGET + key);// 获取 防止被上一个覆盖 的验证码
	}

	/**
	 * Answers 404 for an unknown user, 428 when no code is cached, and 412 when the codes differ.
	 * On success the new password is hashed by update() and the primary code is removed so it
	 * cannot be reused; the ANOTHER_KEY copy is not removed here.
	 */
	@Override
	public String forgetPassword(String username,String code,String password){
		Users user = queryUser(username,null);
		if(null == user){
			return Result.fail(404, "no user match");
		}
		Object cacheCode = getForgetCode(username);
		if(null == cacheCode){
			return Result.fail(428,"Send verify code please");
		}
		if(!cacheCode.toString().equals(code)){
			return Result.fail(412,"Check verify code please");
		}
		Users users = new Users();
		users.setUsername(user.getUsername());
		users.setPassword(password);
		update(users);
		localCache.remove(GROUP_FORGET + username);
		return Result.success();
	}
	
	/**
	 * Turns null into "" so every spreadsheet cell gets a string value.
	 */
	public String isNull(String obj) {
		if(obj == null)
			return "";
		return obj;
	}
	/**
	 * Replaces "+" with "%2B" before decoding, so a literal plus sign survives instead of becoming
	 * a space. If the charset is unsupported, the input is returned as it was.
	 */
	private String decode(String toDecode) {
        try {
            return java.net.URLDecoder.decode(toDecode.replace("+", "%2B"), "UTF-8");
        }
        catch (java.io.UnsupportedEncodingException ex) {
            return toDecode;
        }
    }
}
