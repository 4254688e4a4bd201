/*
 * Holds one row of the users table together with its user type and roles, serialized with
 * fastjson. The password getter is excluded from serialization, so JSON output never carries the
 * password, while the setter still lets a parsed request or a query fill it. The two time fields
 * keep underscore names, and the derived property names follow them.
 */
package com.dallerix.auth.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * A row of the users table with its user type and roles.
 */
public class Users {
	private String username;
	private String password;
	private String usertype;
	/**
	 * Roles are held as one string. The tests pass several role names joined by "&", for example
	 * "R1&R2".
	 */
	private String roles;
	private String title;
	private String company;
	private String dept;
	private String name;
	private String dob;
	private String mobile;
	private String email;
	/**
	 * Enabled is a string, not a boolean. The tests post "0" to disable a user.
	 */
	private String enabled;
	private String description;
	private LocalDateTime create_time;
	private LocalDateTime update_time;
	/**
	 * Role details as a list of generic maps, left null unless filled.
	 */
	private List<Map<String, Object>> rolesList;
	/**
	 * Boolean wrapper, so it is null whenever it has not been set.
	 */
	private Boolean canEdit;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Only this getter has the annotation, so only serialization skips the password.
	 */
	@JSONField(serialize = false)
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public LocalDateTime getCreate_time() {
		return create_time;
	}

	public void setCreate_time(LocalDateTime create_time) {
		this.create_time = create_time;
	}

	public LocalDateTime getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(LocalDateTime update_time) {
		this.update_time = update_time;
	}

	public List<Map<String, Object>> getRolesList() {
		return rolesList;
	}

	public void setRolesList(List<Map<String, Object>> rolesList) {
		this.rolesList = rolesList;
	}

	public Boolean getCanEdit() {
		return canEdit;
	}

	public void setCanEdit(Boolean canEdit) {
		this.canEdit = canEdit;
	}
}
