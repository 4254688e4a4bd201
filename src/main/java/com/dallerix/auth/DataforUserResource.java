/*
 * Serves the user-administration REST endpoints: listing, detail, create or update, delete, batch
 * activation, Excel export and import, password change and a mailed-code password reset. Most
 * endpoints first check SessionUtils.canAdminister(). Some also let a caller act on their own
 * account, which is found by comparing the requested username, ignoring case, with the name in the
 * Spring Security context. Storage work goes to IUsersService, and responses are JSON strings
 * built by Result. The reset takes two calls: sendCode stores a code through genForgetCode and
 * mails it through NotifyService, then forgetPassword sends that code back to the service.
 */
package com.dallerix.auth;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallerix.auth.service.IUsersService;
import com.dallerix.auth.service.NotifyService;
import com.dallerix.auth.util.ExcelUtils;
import com.dallerix.auth.util.SessionUtils;
import com.dallerix.auth.vo.Result;
import com.dallerix.auth.vo.Users;
import com.sun.jersey.core.header.FormDataContentDisposition;
import com.sun.jersey.multipart.FormDataParam;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.StringUtils;

@Path("/datafor-auth/api/user")
public class DataforUserResource {

    /**
     * Does all user persistence and lookup for every endpoint here; set through setUsersService
     * before requests arrive.
     */
    private IUsersService usersService;

    /**
     * Used only by sendCode to deliver the reset-code mail.
     */
    private NotifyService notifyService;

    public void setUsersService(IUsersService usersService) {
        this.usersService = usersService;
    }

    public void setNotifyService(NotifyService notifyService) {
        this.notifyService = notifyService;
    }

    private Logger logger = LoggerFactory.getLogger(DataforUserResource.class);

    @Path("/list")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String query(@QueryParam("confConnection") @DefaultValue("datafor") String confConnection,
                        @QueryParam("start") Integer start,
                        @QueryParam("count") Integer count,
                        @QueryParam("orderBy") String orderBy,
                        @QueryParam("filter") String filter,
                        @QueryParam("enabled") String enabled,
                        @QueryParam("withRole") @DefaultValue("false") Boolean withRole){
        // Listing is limited to administrators; other callers get a "no auth" failure and the
        // service is never queried.
        if(!SessionUtils.canAdminister()){
            return Result.fail("no auth");
        }
        try {
            // start and count are boxed, so they stay null when the query omits them and go to the
            // service as null. The fourth argument is always null from this endpoint.
            JSONObject result = usersService.queryUserList(filter, enabled, orderBy, null, withRole, start, count);
            return Result.success(result);
        }catch (Exception e){
            // Exceptions are logged with their stack trace, and only the message goes back to the
            // client.
            logger.error("查询用户信息异常"+e.getMessage(),e);
            return Result.fail(e.getMessage());
        }
    }

    @Path("/usernames")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String usernames(@QueryParam("filter") String filter,
                            @QueryParam("enabled") String enabled,
                            @QueryParam("start") Integer start,
                            @QueryParam("count") Integer count,
                            @QueryParam("orderBy") String orderBy,
                            @QueryParam("withEdit") @DefaultValue("false") Boolean withEdit) {
        try {
            JSONObject result = usersService.queryUsernames(filter, enabled, orderBy, start, count);
            return Result.success(result);
        }catch (Exception e){
            logger.error("查询用户信息异常"+e.getMessage(),e);
            // Unlike the sibling endpoints, this failure carries the explicit code "500" along
            // with the message.
            return Result.fail("500",e.getMessage());
        }
    }

    @Path("/speciallist")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String speciallist(@QueryParam("filter") String filter,
                              @QueryParam("enabled") String enabled,
                              @QueryParam("start") Integer start,
                              @QueryParam("count") Integer count,
                              @QueryParam("orderBy") String orderBy,
                              @QueryParam("withEdit") @DefaultValue("false") Boolean withEdit){
        try {
            // This fixed comma-separated list limits the returned records to these four columns,
            // whatever the caller asks for.
            String fields="username,name,company,dept";
            JSONObject result = usersService.querySpecialList(filter, enabled, orderBy, start, count, fields, withEdit);
            return Result.success(result);
        }catch (Exception e){
            logger.error("查询用户信息异常"+e.getMessage(),e);
            return Result.fail(e.getMessage());
        }
    }

    @Path("/detail")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String detail(@QueryParam("username") String username){
        // An empty or missing username means "my own record", taken from the authenticated name. A
        // named user needs admin rights or must match the caller, ignoring case, so "Alice" asking
        // for "alice" passes.
        if (StringUtils.isEmpty(username)){
            username = SecurityContextHolder.getContext().getAuthentication().getName();
        } else {
            if(!(SessionUtils.canAdminister() || username.equalsIgnoreCase(SecurityContextHolder.getContext().getAuthentication().getName()))){
                return Result.fail("no auth");
            }
        }
        JSONObject data = new JSONObject();
        data.put("user", usersService.queryUser(username,null));
        return Result.success(data);
    }


    @Path("/insertOrUpdate")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String insert(@FormParam("username") String username,
                         @FormParam("password") String password,
                         @FormParam("usertype") String usertype,
                         @FormParam("roles") String roles,
                         @FormParam("title") String title,
                         @FormParam("company") String company,
                         @FormParam("dept") String dept,
                         @FormParam("name") String name,
                         @FormParam("dob") String dob,
                         @FormParam("mobile") String mobile,
                         @FormParam("email") String email,
                         @FormParam("enabled") String enabled){
        // Computed once because both the permission check and the role-preserving branch below
        // need it.
        boolean canAdminister = SessionUtils.canAdminister();
        if(!(canAdminister || username.equalsIgnoreCase(SecurityContextHolder.getContext().getAuthentication().getName()))){
            return Result.fail("no auth");
        }
        // A non-admin editing their own account cannot change roles or usertype. The submitted
        // values are replaced with the stored ones, or with null when no stored user is found.
        if(!canAdminister){
            Users existing = usersService.queryUser(username,null);
            roles = existing == null ? null : existing.getRoles();
            usertype = existing == null ? null : existing.getUsertype();
        }
        Users users = new Users();
        users.setUsername(username);
        users.setTitle(title);
        users.setCompany(company);
        users.setDept(dept);
        users.setName(name);
        users.setDob(dob);
        users.setMobile(mobile);
        users.setEmail(email);
        users.setEnabled(enabled);
        users.setPassword(password);
        users.setRoles(roles);
        users.setUsertype(usertype);
        // The service's JSON result is returned as is, not wrapped by Result.success like the
        // other endpoints.
        JSONObject result=usersService.insertOrUpdateWithRole(users,true);
        return result.toJSONString();
    }

    @Path("/delete")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String delete(@FormParam("username") String username){
        // Same rule as detail: an administrator may delete anyone, and any other caller may delete
        // only their own account.
        if(!(SessionUtils.canAdminister() || username.equalsIgnoreCase(SecurityContextHolder.getContext().getAuthentication().getName()))){
            return Result.fail("no auth");
        }
        Users users = new Users();
        users.setUsername(username);
        usersService.delete(users);
        return Result.success();
    }

    @Path("/batchDelete")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String batchDelete(@FormParam("usernames") String usernames){
        if(!SessionUtils.canAdminister()){
            return Result.fail("no auth");
        }
        // Usernames arrive joined by "&", so "alice&bob" becomes two separate delete calls. An
        // exception from one call stops the loop, and the deletes before it stay done.
        String[] usernameArray=usernames.split("&");
        for (String username:usernameArray) {
            Users users = new Users();
            users.setUsername(username);
            usersService.delete(users);
        }
        return Result.success();
    }


    @Path("/batchActivation")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String batchActivation(@FormParam("usernames") String usernames){
        if(!SessionUtils.canAdminister()){
            return Result.fail("no auth");
        }
        String[] usernameArray=usernames.split("&");
        for (String username:usernameArray) {
            Users users = new Users();
            users.setUsername(username);
            // Only username and enabled are set, and "1" is the enabled value, the same value the
            // export writes for an enabled user.
            users.setEnabled("1");
            usersService.update(users);
        }
        return Result.success();
    }


    /**
     * Turns null into an empty string so export cells get a text value instead of null.
     */
    public String isNull(String obj){
        if(obj==null){
            return "";
        }else{
            return obj;
        }
    }

    @Path("/download")
    @GET
    public void download(@Context HttpServletResponse response){
        // Non-administrators get an empty response with no body and no error message.
        if(!SessionUtils.canAdminister()){
            return;
        }

        // Fetches every user with roles (no filter, no paging) and casts the "list" entry of the
        // service result to a list of Users.
        List<Users> result= (List<Users>) usersService.queryUserList(null,null,null,null,true,null,null).get("list");

        try {
            XSSFWorkbook wb=new XSSFWorkbook();
            org.apache.poi.ss.usermodel.Sheet sheet=wb.createSheet("user");
            int rowIndex=0;
            org.apache.poi.ss.usermodel.Row row=sheet.createRow(rowIndex);
            int c=0;
            // Header row; this column order must match the order of the data cells written in the
            // loop below.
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

            int len=result.size();
            for (int i=0;i<len;i++){
                Users user=result.get(i);
                // Data rows start at index 1 because row 0 holds the headers.
                org.apache.poi.ss.usermodel.Row r=sheet.createRow(i+1);
                c=0;
                r.createCell(c++).setCellValue(isNull(user.getUsername()));
                // The password column is always blank, so the export never contains passwords
                // while keeping the column layout intact.
                r.createCell(c++).setCellValue("");//不设置password
                r.createCell(c++).setCellValue(isNull(user.getCompany()));
                r.createCell(c++).setCellValue(isNull(user.getDept()));
                r.createCell(c++).setCellValue(isNull(user.getTitle()));
                r.createCell(c++).setCellValue(isNull(user.getName()));
                r.createCell(c++).setCellValue(isNull(user.getDob()));
                r.createCell(c++).setCellValue(isNull(user.getMobile()));
                r.createCell(c++).setCellValue(isNull(user.getEmail()));
                // Normalised to "1" or "0": any value other than "1", null included, is written as
                // "0".
                r.createCell(c++).setCellValue("1".equals(user.getEnabled())?"1":"0");
                r.createCell(c++).setCellValue(isNull(user.getDescription()));
                r.createCell(c++).setCellValue(isNull(user.getUsertype()));
                r.createCell(c++).setCellValue(isNull(user.getRoles()));
                // Timestamps use the pattern yyyy-MM-dd HH:mm:ss, and a missing timestamp is
                // written as the current time rather than left blank.
                r.createCell(c++).setCellValue(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(user.getCreate_time()==null?LocalDateTime.now():user.getCreate_time()));
                r.createCell(c++).setCellValue(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(user.getUpdate_time()==null?LocalDateTime.now():user.getUpdate_time()));
            }

            // 输出工作簿
            response.setHeader("Content-Disposition","attachment;filename=user.xlsx");
            // All headers are set before flushBuffer, because flushing commits the response and
            // later header changes would be ignored.
            response.setContentType("application/x-download");
            response.setCharacterEncoding("UTF-8");
            response.addHeader("Pragma","no-cache");
            response.addHeader("Cache-Control","no-cache");
            response.flushBuffer();

            OutputStream out = response.getOutputStream();
            // The whole workbook is written to the servlet output stream in one call.
            wb.write(out);
            out.flush();
        }catch (IOException e) {
            // IO failures are only logged; by then the headers are committed, so the client may
            // receive a partial file with no error status.
            logger.error(e.getMessage(),e);
        }
    }

    @POST
    @Path("/uploadFile")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    public String uploadFile(@FormDataParam("file") InputStream inputStream,
                             @FormDataParam("file") FormDataContentDisposition disposition){
        if(!SessionUtils.canAdminister()){
            return Result.fail("no auth");
        }

        // ExcelUtils turns the uploaded sheet into a JSONArray. The array is then serialised and
        // parsed again so fastjson can bind each element to Users by field name.
        JSONArray jsonArray = ExcelUtils.getData(inputStream);
        List<Users> list=JSONObject.parseArray(jsonArray.toJSONString(), Users.class);
        // The service's text result is wrapped as the success payload.
        String result=usersService.upload(list);
        return Result.success(result);
    }

    @Path("/upload")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String upload(@FormParam("userList") String userList){
        if(!SessionUtils.canAdminister()){
            return Result.fail("no auth");
        }
        // Same path as uploadFile, except the rows arrive as JSON text in a form field instead of
        // a spreadsheet.
        JSONArray jsonArray = JSONArray.parseArray(userList);
        List<Users> list=JSONObject.parseArray(jsonArray.toJSONString(), Users.class);
        String result=usersService.upload(list);
        return Result.success(result);
    }

    @Path("/updatePassword")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String updatePassword(@FormParam("username") String username,
                         @FormParam("oldPwd") String oldPwd,
                         @FormParam("newPwd") String newPwd) {
        // The service's string result is returned without being wrapped.
        return usersService.updatePassword(username, oldPwd, newPwd);
    }

    @Path("/sendCode")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String getCode(@FormParam("username") String username,@FormParam("locale") String locale) {
        if(StringUtils.isEmpty(username)){
            return Result.fail(400,"no username");
        }

        // While the service still holds a code for this username, no new mail is sent and the
        // caller gets "send.later".
        String sentCode=usersService.getAnotherForgetCode(username);
        if(org.apache.commons.lang.StringUtils.isNotEmpty(sentCode)){
            return Result.fail("send.later","email already sent,if not received,please send 1 min later");
        }
        Users user=usersService.queryUser(username,null);
        // Distinct status codes let the client tell an unknown user (404) from a user with no
        // email address (428).
        if(null==user){
            return Result.fail(404,"no user match");
        }
        if(null==user.getEmail()||"".equals(user.getEmail())){
            return Result.fail(428,"no email config");
        }
        // The code is generated only after the user and email checks pass, so rejected requests
        // never create one.
        String code=usersService.genForgetCode(username);

        // 发邮件
        EmailResource.EmailSendConfig config=EmailResource.fetchConfig(locale,code);
        try{
            notifyService.notifyMailHtml(user.getEmail(),config.getSubject(),config.getHtml());
        }catch (Exception e){
            e.printStackTrace();
            // A delivery failure comes back as code 500 with the exception's message.
            return Result.fail(500,e.getMessage());
        }
        return Result.success();
    }

    @Path("/forgetPassword")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public String forgetPassword(@FormParam("username") String username,
                                 @FormParam("code") String code,
                                 @FormParam("password") String password) {
        // Second step of the reset: the service receives the username, the mailed code and the new
        // password, and its string result is returned as is.
        return usersService.forgetPassword(username, code, password);
    }

}
