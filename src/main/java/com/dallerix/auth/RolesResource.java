/*
 * Offers role listing, the fixed list of user-type roles, role creation and single or batch role
 * deletion. The list and types endpoints need no admin rights, while insert, delete, batchDelete
 * and queryUserListByRoles all require SessionUtils.canAdminister(). Persistence goes through
 * IRolesService.
 */
package com.dallerix.auth;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallerix.auth.service.IRolesService;
import com.dallerix.auth.service.UsersService;
import com.dallerix.auth.util.SessionUtils;
import com.dallerix.auth.vo.Result;
import com.dallerix.auth.vo.Roles;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/datafor-auth/api/roles")
public class RolesResource {
    private Logger logger = LoggerFactory.getLogger(RolesResource.class);
    private IRolesService rolesService;

    public void setRolesService(IRolesService rolesService) {
        this.rolesService = rolesService;
    }

    @Path("/list")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String query(@QueryParam("roleName") String roleName, @QueryParam("type")String type){
        try {
            JSONObject result = rolesService.queryRoleList(roleName,type);
            // A success flag is written into the payload itself as well as into the Result
            // wrapper.
            result.put("success",true);
            return Result.success(result);
        }catch (Exception e){
            // Logged with the stack trace; only the message is returned.
            logger.error("查询用户角色异常"+e.getMessage(),e);
            return Result.fail(e.getMessage());
        }
    }

    @Path("/types")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String types(){
        try {
            JSONObject result = new JSONObject();
            JSONArray list = new JSONArray();
            // Built from the static UsersService.userTypeRoles array, not from the database. Each
            // entry becomes {"authority": name}, and total equals the number of entries.
            for (String s:UsersService.userTypeRoles){
                JSONObject one = new JSONObject();
                one.put("authority",s);
                list.add(one);
            }
            result.put("list",list);
            result.put("total",list.size());
            result.put("success",true);
            return Result.success(result);
        }catch (Exception e){
            return Result.fail(e.getMessage());
        }
    }


    @Path("/insert")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String insert(@FormParam("authority") String authority){
        if(!SessionUtils.canAdminister()){
            return Result.fail("no auth");
        }
        Roles roles = new Roles();
        roles.setAuthority(authority);
        // Every role created through this endpoint gets type "0".
        roles.setType("0");
        rolesService.insert(roles);
        return Result.success();
    }

    @Path("/delete")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String delete(@FormParam("authority") String authority){
        if(!SessionUtils.canAdminister()){
            return Result.fail("no auth");
        }
        // Deletion is by authority name, the same value insert stores.
        rolesService.delete(authority);
        return Result.success();
    }

    @Path("/queryUserListByRoles")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String queryUserListByRoles(@QueryParam("roleName") String roleName){
        if(!SessionUtils.canAdminister()){
            return Result.fail("no auth");
        }
        return Result.success(rolesService.queryUserListByRoles(roleName));
    }


    @Path("/batchDelete")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String batchDelete(@FormParam("roleNames")String roleNames){
        if(!SessionUtils.canAdminister()){
            return Result.fail("no auth");
        }
        // Role names arrive joined by "&", so "a&b" deletes "a" and then "b". An exception partway
        // through leaves the earlier deletions done.
        String rolesNameList[]=roleNames.split("&");
        for (String rolesName:rolesNameList) {
            rolesService.delete(rolesName);
        }
        return Result.success();
    }

}
