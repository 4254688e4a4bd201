/*
 * Exposes the menu catalogue, the menus assigned to a role, and replacement of a role's menu
 * assignments, all through RolesMenuService. Only insert checks SessionUtils.canAdminister(); the
 * two read endpoints return the service data directly.
 */
package com.dallerix.auth;

import com.dallerix.auth.service.RolesMenuService;
import com.dallerix.auth.util.SessionUtils;
import com.dallerix.auth.vo.Result;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/datafor-auth/api/rolesMenu")
public class RolesMenuResource {
    private RolesMenuService rolesMenuService;

    public void setRolesMenuService(RolesMenuService rolesMenuService) {
        this.rolesMenuService = rolesMenuService;
    }

    @Path("/queryMenuList")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String queryMenuList(){
        return Result.success(rolesMenuService.queryMenuList());
    }

    @Path("/queryRolesMenuList")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String queryRolesMenuList(@QueryParam("rolesId") Integer rolesId){
        // rolesId is boxed, so it reaches the service as null when the query omits it.
        return Result.success(rolesMenuService.queryRolesMenuList(rolesId));
    }

    @Path("/insert")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String insert(@FormParam("rolesId") Integer rolesId,
                         @FormParam("menuIds") String menuIds){
        if(!SessionUtils.canAdminister()){
            return Result.fail("no auth");
        }
        // menuIds goes through as the raw form string; how it is split is up to the service.
        rolesMenuService.insertRolesMenu(rolesId,menuIds);
        return Result.success();
    }
}
