/*
 * Reads and writes the link between users and roles through UsersRolesRlService. list and insert
 * require SessionUtils.canAdminister(), while queryIsLockRecordRoles returns the service result to
 * any caller reaching it.
 */
package com.dallerix.auth;

import com.dallerix.auth.service.UsersRolesRlService;
import com.dallerix.auth.util.SessionUtils;
import com.dallerix.auth.vo.Result;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/datafor-auth/api/usersRolesRl")
public class UsersRolesResource {
    private UsersRolesRlService usersRolesRlService;

    public void setUsersRolesRlService(UsersRolesRlService usersRolesRlService) {
        this.usersRolesRlService = usersRolesRlService;
    }

    @Path("/list")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String queryUserRolesList(@QueryParam("username") String username){
        if(!SessionUtils.canAdminister()){
            return Result.fail("no auth");
        }
        // The user's role list comes straight from the service and is wrapped as the success
        // payload.
        return Result.success(usersRolesRlService.queryUserRolesList(username));
    }

    @Path("/insert")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String insert(@FormParam("username") String username,
                         @FormParam("usertype") String usertype,
                         @FormParam("authoritys") String authoritys){
        if(!SessionUtils.canAdminister()){
            return Result.fail("no auth");
        }
        // usertype and the raw authoritys string go to the service together, which decides how to
        // parse and store them.
        usersRolesRlService.insertUserRoles(username,usertype,authoritys);
        return Result.success();
    }

    @Path("/queryIsLockRecordRoles")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String queryIsLockRecordRoles(){
        return Result.success(usersRolesRlService.queryIsLockRecordRoles());
    }
}
