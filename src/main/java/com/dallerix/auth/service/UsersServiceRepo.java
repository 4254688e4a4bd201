/*
 * Read-only IUsersService over the user list from UserRoleDaoService. Each list query fetches
 * every username, filters, sorts and pages them in memory through sortAndFilter, and can attach
 * roles as {"rolename": name} maps, the same shape UsersService.transUser reads. Failures are
 * rethrown as RuntimeException with a "cannot get users:" prefix. Updates, password and code
 * operations, and lookup by mobile all throw UnsupportedOperationException.
 */
package com.dallerix.auth.service;

import com.alibaba.fastjson.JSONObject;
import com.dallerix.auth.util.SessionUtils;
import com.dallerix.auth.vo.Users;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.pentaho.platform.web.http.api.resources.UserListWrapper;
import org.pentaho.platform.web.http.api.resources.services.UserRoleDaoService;

public class UsersServiceRepo implements IUsersService {

    private UserRoleDaoService userRoleDaoService = new UserRoleDaoService();

    /**
     * Holds the filtered count taken before paging, together with the page of usernames.
     */
    private static class Pair {

        private int total;

        private List<String> usernames;

        public Pair(int total,List<String> usernames) {
            this.total = total;
            this.usernames = usernames;
        }

        public int getTotal() {
            return total;
        }

        public List<String> getUsernames() {
            return usernames;
        }
    }

    /**
     * Mutates the given list in place, and the filter is a case-sensitive substring test. Only
     * "username" and "username asc" (ascending) and "username desc" (descending) sort, ignoring
     * case; any other value keeps the order. Paging needs both start and count, and the end is
     * clamped to total: with total 5, start 4 and count 3 the page is subList(4,5); with start 8
     * it is subList(5,5), which is empty.
     */
    private static Pair sortAndFilter(List<String> usernames, String filter,String orderBy, Integer start, Integer count){
        if (StringUtils.isNotEmpty(filter)) {
            usernames.removeIf(username-> !username.contains(filter));
        }
        int total = usernames.size();
        if (StringUtils.isNotEmpty(orderBy)) {
            if(orderBy.equalsIgnoreCase("username asc") ||
                    orderBy.equalsIgnoreCase("username")){
                usernames.sort((o1, o2) ->  o1.compareTo(o2));
            }else if(orderBy.equalsIgnoreCase("username desc")){
                usernames.sort((o1, o2) ->  o2.compareTo(o1));
            }
        }
        if (count != null && start != null) {
            int end = start + count;
            if(end > total){
                end = total;
            }
            usernames = usernames.subList(Math.min(start,end),end);
        }
        return new Pair(total,usernames);
    }

    /**
     * enabled is ignored because the user list carries no enabled state.
     */
    @Override
    public JSONObject queryUsernames(String filter, String enabled, String orderBy, Integer start, Integer count) {
        JSONObject data = new JSONObject();
        try {
            UserListWrapper userListWrapper = userRoleDaoService.getUsers();
            List<String> result = userListWrapper.getUsers();
            Pair pair = sortAndFilter(result,filter, orderBy, start, count);
            result = pair.getUsernames();
            data.put("list",result);
            data.put("total", pair.getTotal());
        } catch (Exception e) {
            throw new RuntimeException("cannot get users:" + e.getMessage(),e);
        }
        return data;
    }

    /**
     * After the shared decoding, canEdit is forced to true whatever roles were found.
     */
    public static void transUser(Users users) {
        UsersService.transUser(users);
        users.setCanEdit(true);
    }

    /**
     * Roles are loaded only when the session can administer and withEdit is set; otherwise each
     * entry carries just the username. Unlike the database service, rolesList and roles are kept
     * on the result.
     */
    @Override
    public JSONObject querySpecialList(String filter, String enabled, String orderBy, Integer start, Integer count, String fields, boolean withEdit) {
        JSONObject data = new JSONObject();
        try {
            UserListWrapper userListWrapper = userRoleDaoService.getUsers();
            List<String> result = userListWrapper.getUsers();
            Pair pair = sortAndFilter(result,filter, orderBy, start, count);
            result = pair.getUsernames();
            boolean canAdmin = SessionUtils.canAdminister();
            List<Users> list = new ArrayList<>(result.size());
            for (String username : result) {
                Users users = new Users();
                users.setUsername(username);// not set email
                if(canAdmin && Boolean.TRUE.equals(withEdit)){
                    List<String> roles = userRoleDaoService.getRolesForUser(username).getRoles();
                    List<Map<String, Object>> rolesList = new ArrayList<>(roles.size());
                    for (String role : roles) {
                        // fastjson's JSONObject implements Map<String,Object>, so it can serve as
                        // a role entry.
                        Map<String, Object> map = new JSONObject();
                        map.put("rolename",role);
                        rolesList.add(map);
                    }
                    users.setRolesList(rolesList);
                    transUser(users);
                }
                list.add(users);
            }
            data.put("list",list);
            data.put("total", pair.getTotal());
        } catch (Exception e) {
            throw new RuntimeException("cannot get users:" + e.getMessage(),e);
        }
        return data;
    }

    /**
     * Does no lookup: it returns a new Users holding only the given username, even for a name that
     * does not exist, and a non-empty email throws.
     */
    @Override
    public Users queryUser(String username, String email) {
        Users users = new Users();
        if(StringUtils.isNotEmpty(email)){
            throw new UnsupportedOperationException("Not supported in Repo.");
        }
        users.setUsername(username);
        return users;
    }

    /**
     * fields and enabled are ignored. With withRole set, getRolesForUser is called once per user
     * on the page, not once for the whole list.
     */
    @Override
    public JSONObject queryUserList(String filter, String enabled, String orderBy, String fields, Boolean withRole, Integer start, Integer count) {
         JSONObject data = new JSONObject();
        try {
            UserListWrapper userListWrapper = userRoleDaoService.getUsers();
            List<String> result = userListWrapper.getUsers();
            Pair pair = sortAndFilter(result,filter, orderBy, start, count);
            result = pair.getUsernames();
            int total = pair.getTotal();
            List<Users> list = new ArrayList<>(result.size());
            for (String username : result) {
                Users users = new Users();
                users.setUsername(username);
                if(Boolean.TRUE.equals(withRole)){
                    List<String> roles = userRoleDaoService.getRolesForUser(username).getRoles();
                    List<Map<String, Object>> rolesList = new ArrayList<>(roles.size());
                    for (String role : roles) {
                        Map<String, Object> map = new JSONObject();
                        map.put("rolename",role);
                        rolesList.add(map);
                    }
                    users.setRolesList(rolesList);
                    transUser(users);
                }
                list.add(users);
            }
            data.put("list",list);
            data.put("total",total);
        } catch (Exception e) {
            throw new RuntimeException("cannot get users:" + e.getMessage(),e);
        }
        return data;
    }

    @Override
    public void delete(Users users) {
        throw new UnsupportedOperationException("Not supported in Repo.");
    }

    @Override
    public JSONObject insertOrUpdateWithRole(Users users, boolean updatePassword) {
        throw new UnsupportedOperationException("Not supported in Repo.");
    }

    @Override
    public void update(Users users) {
        throw new UnsupportedOperationException("Not supported in Repo.");
    }

    @Override
    public String upload(List<Users> list) {
        throw new UnsupportedOperationException("Not supported in Repo.");
    }

    @Override
    public String updatePassword(String username, String oldPwd, String newPwd) {
         throw new UnsupportedOperationException("Not supported in Repo.");
    }

    @Override
    public String getAnotherForgetCode(String key) {

        throw new UnsupportedOperationException("Not supported in Repo.");
    }

    @Override
    public String forgetPassword(String username, String code, String password) {

        throw new UnsupportedOperationException("Not supported in Repo.");
    }

    @Override
    public String genForgetCode(String key) {

        throw new UnsupportedOperationException("Not supported in Repo.");
    }

    @Override
    public Users queryUserByMobile(String mobile) {
        throw new UnsupportedOperationException("Not supported in Repo.");
    }


}
