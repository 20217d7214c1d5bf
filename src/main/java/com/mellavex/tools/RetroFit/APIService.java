/*
 * Declares, for Retrofit, the HTTP requests the client sends to its backend: accounts, companies
 * and their users, access levels, projects, the dated records kept per project, messaging,
 * reporting, reminders and payments. Each method yields a Call that sends nothing until execute or
 * enqueue runs it. Retrofit fills the relative URL from the @Path values, appends the @Query
 * values and sends the @Header value verbatim as the Authorization header. Most record types
 * follow one cycle: a POST to add, a GET by project and date, a verify GET for the whole project
 * and date or for one record with its projectId, a GET by id that returns the raw body, a PUT to
 * edit, and a DELETE that carries projectId as a query. Name lists (the …Names endpoints) are kept
 * per project apart from the dated records, and images go up as multipart parts under a
 * company/project path. Only the account, version and forgot-password calls leave out the token,
 * and the interface holds no state.
 */
package com.mellavex.tools.RetroFit;

import com.mellavex.models.AccessLevel;
import com.mellavex.models.Activity;
import com.mellavex.models.Badge;
import com.mellavex.models.Comment;
import com.mellavex.models.Company;
import com.mellavex.models.CompanyStatus;
import com.mellavex.models.CompanyUser;
import com.mellavex.models.ContractorName;
import com.mellavex.models.Contructor;
import com.mellavex.models.ContructorName;
import com.mellavex.models.CostType;
import com.mellavex.models.CounterParty;
import com.mellavex.models.DailyWorker;
import com.mellavex.models.DiscountCode;
import com.mellavex.models.EffectiveAction;
import com.mellavex.models.FinanceInfo;
import com.mellavex.models.FinanceInfoStatement;
import com.mellavex.models.FinancialTick;
import com.mellavex.models.FullOperationLicense;
import com.mellavex.models.FundsPayment;
import com.mellavex.models.Image;
import com.mellavex.models.Letter;
import com.mellavex.models.Location;
import com.mellavex.models.Login;
import com.mellavex.models.Logo;
import com.mellavex.models.Material;
import com.mellavex.models.Message;
import com.mellavex.models.OperationLicense;
import com.mellavex.models.Payer;
import com.mellavex.models.Picture;
import com.mellavex.models.Price;
import com.mellavex.models.Problem;
import com.mellavex.models.Progress;
import com.mellavex.models.Project;
import com.mellavex.models.Register;
import com.mellavex.models.Reminder;
import com.mellavex.models.Reminders;
import com.mellavex.models.SalePlan;
import com.mellavex.models.Seasion;
import com.mellavex.models.SenderReceiver;
import com.mellavex.models.Staff;
import com.mellavex.models.Tool;
import com.mellavex.models.User;
import com.mellavex.models.UserDetail;
import com.mellavex.models.UsersOpinion;
import com.mellavex.models.Version;
import com.mellavex.models.Weather;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIService {

    /**
     * companyId is URL-encoded into the path, and the JSON array in the response is converted into
     * a List of CompanyUser. The token string becomes the whole Authorization value, so any scheme
     * prefix must already be part of it.
     */
    @GET("api/CompanyUser/GetCompanyUserByCompanyId/{companyId}")
    Call<List<CompanyUser>> getCompanyUsers(@Path("companyId") String companyId,
                                            @Header("Authorization") String token);

    /**
     * Example: companyId "c1", projectId "p9" gives GET
     * api/CompanyUser/GetCompaniesUsers/c1?projectId=p9. A null projectId drops the query
     * parameter instead of sending it empty. The result type is User, unlike getCompanyUsers,
     * which returns CompanyUser.
     */
    @GET("api/CompanyUser/GetCompaniesUsers/{companyId}")
    Call<List<User>> getCompaniesUsers(@Path("companyId") String companyId,
                                       @Query("projectId") String projectId,
                                       @Header("Authorization") String token);


    /**
     * There is no path or query value, so the server can pick the user only from the token. The
     * result is still parsed as a list.
     */
    @GET("api/Companies/UserDetail")
    Call<List<UserDetail>> getUserDetail(@Header("Authorization") String token);

    /**
     * The token alone selects which companies come back, because the request carries no ids.
     */
    @GET("api/Companies/GetCoWorkerCompanies")
    Call<List<Company>> getCoWorkerCompanies(@Header("Authorization") String token);

    /**
     * The controller segment is the plural CompanyUsers, which differs from the CompanyUser used
     * by the neighbouring calls. The caller builds the RequestBody, including its media type. The
     * raw ResponseBody must be closed to release the connection.
     */
    @PUT("api/CompanyUsers/{companyId}")
    Call<ResponseBody> editCompanyUser(@Path("companyId") String id,
                                       @Body RequestBody requestBody,
                                       @Header("Authorization") String token);

    /**
     * The two path values fill the template in the order userId then companyId. The DELETE
     * response is parsed as a CompanyUser.
     */
    @DELETE("api/CompanyUser/DeleteCompanyUser/{userId}/{companyId}")
    Call<CompanyUser> removeUserFromCompany(@Path("userId") String userId,
                                            @Path("companyId") String companyId,
                                            @Header("Authorization") String token);

    /**
     * A single Company object is expected. If the server answers with an array, the converter
     * fails instead of returning a list.
     */
    @GET("api/Companies/{companyId}")
    Call<Company> getCompanyDetailsByCompanyId(@Path("companyId") String id,
                                               @Header("Authorization") String token);

    /**
     * The request goes to the CompanyUsers controller even though the result is the company's
     * CompanyStatus.
     */
    @GET("api/CompanyUsers/GetCompaniesStatus/{companyId}")
    Call<CompanyStatus> getCompanyPaymentStatus(@Path("companyId") String id,
                                                @Header("Authorization") String token);

    /**
     * The discount code goes into the path, so characters such as spaces are percent-encoded. The
     * company to check against travels as the companyId query.
     */
    @GET("api/Discounts/CheckIfDiscountCodeIsValidForCompany/{code}")
    Call<DiscountCode> checkIfDiscountCodeIsValidForCompany(@Path("code") String code,
                                                            @Query("companyId") String companyId,
                                                            @Header("Authorization") String token);

    /**
     * No Authorization header is sent. Both the mobile number and the code are query parameters,
     * so they appear in the request URL. The configured converter produces the String result.
     */
    @GET("api/Account/ConfirmCodeForForgotPassword")
    Call<String> confirmCodeForForgotPassword(@Query("mobile") String mobile,
                                              @Query("code") String code);

    /**
     * The count comes back as a raw ResponseBody, so the caller reads and parses the text itself
     * and must close the body. A null projectId leaves the query out.
     */
    @GET("api/Message/GetUnreadedMessageCount/{companyId}")
    Call<ResponseBody> getUnreadMessagesCount(@Path("companyId") String companyId,
                                              @Query("projectId") String projectId,
                                              @Header("Authorization") String token);

    /**
     * The trailing slash is part of the relative URL and is sent as written. The user comes from
     * the token only.
     */
    @GET("api/message/getByUserId/")
    Call<List<Message>> getUserMessages(@Header("Authorization") String token);

    /**
     * The int type is converted to text. For example, type 2 with id "u1" yields ?type=2&id=u1.
     */
    @GET("api/message/getByUserIdAndType")
    Call<List<Message>> getMessagesByIdAndType(@Query("type") int type,
                                               @Query("id") String id,
                                               @Header("Authorization") String token);

    @PUT("api/message/like/{messageId}")
    Call<Message> likeMessage(@Path("messageId") String id,
                              @Header("Authorization") String token);

    /**
     * Like likeMessage, this is a body-less PUT. The only inputs are the message id in the path
     * and the Authorization value.
     */
    @PUT("api/message/visit/{messageId}")
    Call<Message> visitMessage(@Path("messageId") String id,
                               @Header("Authorization") String tokenId);

    /**
     * The message id selects whose comments come back, parsed as a list of Comment.
     */
    @GET("api/comment/get/{messageId}")
    Call<List<Comment>> getCommentsOfMessage(@Path("messageId") String id,
                                             @Header("Authorization") String tokenId);

    /**
     * The caller must have serialised the whole comment, including which message it belongs to,
     * into the body. A null body throws before any request is made.
     */
    @POST("api/comment/post")
    Call<Comment> postComment(@Body RequestBody body,
                              @Header("Authorization") String token);

    @Multipart
    @POST("api/Message/Post")
    Call<Message> postMessage(@Part("Title") RequestBody title,
                              @Part("Description") RequestBody description,
                              @Part("CompanyId") RequestBody companyId,
                              @Part("ProjectId") RequestBody projectId,
                              @Part("UserId") RequestBody userId,
                              @Part MultipartBody.Part image,
                              @Header("Authorization") String token);

    //==========================================================================
    //      Register and Login methods
    //==========================================================================
    @POST("api/Account/Register")
    Call<Register> registerUser(@Body RequestBody body);

    /**
     * No token is sent, because this starts password recovery before login. The server's reply is
     * returned raw.
     */
    @GET("api/Account/SendSmsForForgotPassword")
    Call<ResponseBody> sendSmsForForgotPassword(@Query("mobile") String mobile);

    /**
     * Example: phone "n", code "k", user "u" gives ?phoneNumber=n&code=k&userId=u. No
     * Authorization header is attached.
     */
    @GET("api/Account/ConfirmMobile")
    Call<ResponseBody> confirmMobile(@Query("phoneNumber") String mobile,
                                     @Query("code") String code, @Query("userId") String userId);

    /**
     * This is the only account call whose reply is converted into a Login object. It carries no
     * token.
     */
    @POST("api/Account/LoginApp")
    Call<Login> loginUser(@Body RequestBody body);

    /**
     * The phone number is a path segment under the ForgotPassWord controller, yet this call still
     * sends the Authorization value, unlike the other forgot-password calls.
     */
    @GET("api/ForgotPassWord/CheckIfPhoneNumberExist/{PhoneNumber}")
    Call<ResponseBody> checkUserIfExist(@Path("PhoneNumber") String mobile,
                                        @Header("Authorization") String token);

    /**
     * The new credentials travel only in the body, and no Authorization header is sent.
     */
    @POST("api/Account/ReSetPassword")
    Call<ResponseBody> resetPassword(@Body RequestBody body);

    /**
     * The profile edit goes to the Account controller and is authenticated with the token. The
     * reply is returned raw.
     */
    @PUT("api/Account/EditUser")
    Call<ResponseBody> editUser(@Body RequestBody body,
                                @Header("Authorization") String token);

    /**
     * The installed version string goes out as ?version=…, and the server answers with a Version
     * object. No token is needed.
     */
    @GET("api/ForceUpdate/GetLastVersion")
    Call<Version> getLastVersion(@Query("version") String oldVersion);

    //==========================================================================
    //      Companies
    //==========================================================================
    @GET("api/Companies")
    Call<ArrayList<Company>> getCompanies(@Header("Authorization") String token);

    /**
     * The new company is returned as a raw ResponseBody rather than a parsed Company, so the
     * caller reads and closes it.
     */
    @POST("api/Companies")
    Call<ResponseBody> addCompany(@Body RequestBody body,
                                  @Header("Authorization") String token);

    /**
     * This is a two-part multipart POST: a text part named companyId and the image part. The reply
     * is parsed as a Logo.
     */
    @Multipart
    @POST("api/Companies/ChangeLogoAsync")
    Call<Logo> changeCompanyLogo(@Part("companyId") RequestBody companyId,
                                 @Part MultipartBody.Part image,
                                 @Header("Authorization") String token);

    /**
     * The phone number is placed in the path and the match comes back as a User. This call shares
     * its purpose with checkUserIfExist but uses a different controller and result type.
     */
    @GET("api/AccessLevels/GetUserIdByPhoneNumber/{phoneNumber}")
    Call<User> checkUserExist(@Path("phoneNumber") String phone,
                              @Header("Authorization") String token);

    /**
     * The relative URL ends in a slash, which is kept. The membership to create is described
     * entirely by the body.
     */
    @POST("api/CompanyUsers/")
    Call<ResponseBody> addUserToCampany(@Body RequestBody body,
                                        @Header("Authorization") String token);

    /**
     * userId and companyId fill the two placeholders in that order. The server removes the user
     * from the company and its projects in one request.
     */
    @DELETE("api/CompanyUsers/DeleteUserFromCompanyAndItsProjects/{userId}/{companyId}")
    Call<ResponseBody> deleteUserFromCompanyAndItsProjects(@Path("userId") String userId,
                                                           @Path("companyId") String companyId,
                                                           @Header("Authorization") String token);

    /**
     * This issues exactly the same GET api/Companies request as getCompanies. Only the method name
     * differs.
     */
    @GET("api/Companies")
    Call<ArrayList<Company>> getCompaiesForAdding(@Header("Authorization") String token);

    //==========================================================================
    //      Access Levels
    //==========================================================================

    @POST("api/AccessLevels")
    Call<AccessLevel> setAcessLevel(@Body RequestBody body,
                                    @Header("Authorization") String token);

    /**
     * The order of Java parameters does not affect the request. Here the body comes first, but id
     * still fills {id} in the path.
     */
    @PUT("api/AccessLevels/PutAccessLevel/{id}")
    Call<ResponseBody> editAccessLevel(@Body RequestBody body,
                                       @Path("id") String id,
                                       @Header("Authorization") String token);

    /**
     * The token decides whose access levels come back. The body is left unparsed for the caller.
     */
    @GET("api/AccessLevels/GetAccesslevelByUserId")
    Call<ResponseBody> getAccesslevelByUserId(@Header("Authorization") String token);

    /**
     * The project's access levels are returned raw, so the caller must parse and close them.
     */
    @GET("api/AccessLevels/GetAccessLevelByProjectId/{ProjectId}")
    Call<ResponseBody> getAccessLevelByProjectId(@Path("ProjectId") String projectId,
                                                 @Header("Authorization") String token);

    /**
     * This DELETE targets an access-level record by id, not a user or project id. The deleted or
     * affected AccessLevel is parsed from the reply.
     */
    @DELETE("api/AccessLevels/{id}")
    Call<AccessLevel> removeUserFromProject(@Path("id") String id,
                                            @Header("Authorization") String token);

    //==========================================================================
    //      Projects
    //==========================================================================
    @GET("api/Projects")
    Call<ArrayList<Project>> getAllProjects(@Header("Authorization") String token);

    /**
     * Example: id "p1", date "d" gives GET api/Projects/GetUnVerifiedForBadge/p1?date=d. The reply
     * is parsed as one Badge.
     */
    @GET("api/Projects/GetUnVerifiedForBadge/{id}")
    Call<Badge> getBadges(@Path("id") String id, @Query("date") String selectedDate,
                          @Header("Authorization") String token);

    /**
     * The project id placed in the path selects a single Project object.
     */
    @GET("api/Projects/{projectId}")
    Call<Project> getProjectDetailById(@Path("projectId") String id,
                                       @Header("Authorization") String token);

    /**
     * The company id limits the returned ArrayList to that company's projects.
     */
    @GET("api/Projects/GetProjectByCompanyId/{companyId}")
    Call<ArrayList<Project>> getProjectByCompanyId(@Path("companyId") String id,
                                                   @Header("Authorization") String token);

    /**
     * Unlike most edits, which return raw bodies, the new project is parsed into a Project from
     * the reply.
     */
    @POST("api/Projects")
    Call<Project> addProject(@Body RequestBody body,
                             @Header("Authorization") String token);

    /**
     * The id fills the path and the body carries the changed fields. The raw reply must be closed.
     */
    @PUT("api/Projects/PutProject/{id}")
    Call<ResponseBody> editProject(@Path("id") String id, @Body RequestBody body,
                                   @Header("Authorization") String token);

    //==========================================================================
    //      Contructor
    //==========================================================================
    @POST("api/Contructors")
    Call<Contructor> addContructor(@Body RequestBody body,
                                   @Header("Authorization") String token);

    /**
     * No project or date filter is applied, so the server decides the scope from the token alone.
     */
    @GET("api/Contructors")
    Call<ArrayList<Contructor>> getContructors(@Header("Authorization") String token);

    /**
     * The query names are StartDate and EndDate with capitals, and they are sent exactly as
     * written. For example, project "p1" with dates "a" and "b" gives ?StartDate=a&EndDate=b.
     */
    @GET("api/Contructors/ContructorReporting/{Projectid}")
    Call<ArrayList<Contructor>> contructorReporting(@Path("Projectid") String projectId,
                                                    @Query("StartDate") String startDate,
                                                    @Query("EndDate") String endtDate,
                                                    @Header("Authorization") String token);

    /**
     * This takes the same parameters as contructorReporting but calls the chart variant of the
     * endpoint.
     */
    @GET("api/Contructors/ContructorReportingForChart/{Projectid}")
    Call<ArrayList<Contructor>> contructorReportingForChart(@Path("Projectid") String projectId,
                                                            @Query("StartDate") String startDate,
                                                            @Query("EndDate") String endtDate,
                                                            @Header("Authorization") String token);

    /**
     * The whole project's contractors for the given date are verified in one GET. The resulting
     * list comes back.
     */
    @GET("api/Contructors/VerifyContructor/{ProjectId}")
    Call<ArrayList<Contructor>> verifyAllContructors(@Path("ProjectId") String projectId,
                                                     @Query("date") String currentDate,
                                                     @Header("Authorization") String token);

    /**
     * One record is verified by its id. The projectId query tells the server which project it
     * belongs to.
     */
    @GET("api/Contructors/VerifyCurrentContructor/{id}")
    Call<Contructor> verifyContructorById(@Path("id") String id,
                                          @Query("projectId") String projectId,
                                          @Header("Authorization") String token);

    /**
     * Posting to ContructorNames, the reply is parsed as a Contructor. addContructorsName posts to
     * the same URL but parses a ContractorName.
     */
    @POST("api/ContructorNames")
    Call<Contructor> addContructorName(@Body RequestBody body,
                                       @Header("Authorization") String token);

    /**
     * This method and getContructorNamesByProjectId request the identical URL. They differ only in
     * whether the JSON is converted to Contructor or ContructorName.
     */
    @GET("api/ContructorNames/GetContructorNameByProjectId/{ProjectId}")
    Call<ArrayList<Contructor>> getContructorNameByProjectId(@Path("ProjectId") String id,
                                                             @Header("Authorization") String token);

    /**
     * This takes no date query, unlike getContructorByProjectId, which also filters by date.
     */
    @GET("api/Contructors/GetContructorJustByProjectId/{ProjectId}")
    Call<ArrayList<Contructor>> getContructorJustByProjectId(@Path("ProjectId") String id,
                                                             @Header("Authorization") String token);

    /**
     * This is the same request as getContructorNameByProjectId, with each array element converted
     * into a ContructorName.
     */
    @GET("api/ContructorNames/GetContructorNameByProjectId/{ProjectId}")
    Call<ArrayList<ContructorName>> getContructorNamesByProjectId(@Path("ProjectId") String id,
                                                                  @Header("Authorization") String token);

    /**
     * The id fills the path and the date goes into the date query. A null date omits the filter
     * from the URL.
     */
    @GET("api/Contructors/GetContructorByProjectId/{ProjectId}")
    Call<ArrayList<Contructor>> getContructorByProjectId(@Path("ProjectId") String id,
                                                         @Query("date") String selectedDate,
                                                         @Header("Authorization") String token);

    /**
     * The path placeholder is ContructorId, filled from id. The record comes back as a raw body
     * for the caller to parse.
     */
    @GET("api/Contructors/GetContructorById/{ContructorId}")
    Call<ResponseBody> getContractorById(@Path("ContructorId") String id,
                                         @Header("Authorization") String token);

    /**
     * The edited fields are sent as the body to PutContructor, and the id goes into the path.
     */
    @PUT("api/Contructors/PutContructor/{contructorId}")
    Call<ResponseBody> editContructor(@Body RequestBody body,
                                      @Path("contructorId") String id,
                                      @Header("Authorization") String token);

    /**
     * This posts to the same endpoint as addContructorName, but the converter builds a
     * ContractorName from the reply.
     */
    @POST("api/ContructorNames")
    Call<ContractorName> addContructorsName(@Body RequestBody body,
                                            @Header("Authorization") String token);

    /**
     * The path lives directly under api/, not api/Contructors. The record id goes into the path
     * and the owning project into the projectId query.
     */
    @DELETE("api/DeleteContructor/{countructorId}")
    Call<ResponseBody> deleteContructor(@Path("countructorId") String id,
                                        @Query("projectId") String projectId,
                                        @Header("Authorization") String token);

    //==========================================================================
    //      Weather
    //==========================================================================
    @POST("api/Weathers")
    Call<Weather> addWeather(@Body RequestBody body,
                             @Header("Authorization") String token);

    /**
     * All weather records visible to the token are fetched, without a project or date filter.
     */
    @GET("api/Weathers")
    Call<ArrayList<Weather>> getWeathers(@Header("Authorization") String token);

    /**
     * The reply is converted to a single Weather object rather than a list, so the server must
     * return one object for the project and date.
     */
    @GET("api/Weathers/GetWeatherByProjectId/{ProjectId}")
    Call<Weather> getWeatherByProjectId(@Path("ProjectId") String id,
                                        @Query("date") String selectedDate,
                                        @Header("Authorization") String token);

    /**
     * Verifies every weather entry of the project for the date and returns the updated list.
     */
    @GET("api/Weathers/VerifyWeathers/{ProjectId}")
    Call<ArrayList<Weather>> verifyWeathers(@Path("ProjectId") String id,
                                            @Query("date") String selectedDate,
                                            @Header("Authorization") String token);

    /**
     * The entry is returned raw, and the caller must close the ResponseBody after reading it.
     */
    @GET("api/Weathers/GetWeatherById/{id}")
    Call<ResponseBody> getWeatherById(@Path("id") String id,
                                      @Header("Authorization") String token);

    /**
     * The changes go to PutWeather with the id in the path.
     */
    @PUT("api/Weathers/PutWeather/{id}")
    Call<ResponseBody> editWeather(@Body RequestBody body,
                                   @Path("id") String id,
                                   @Header("Authorization") String token);

    /**
     * Example: weatherId "w1", projectId "p1" gives DELETE api/DeleteWeather/w1?projectId=p1.
     */
    @DELETE("api/DeleteWeather/{weatherId}")
    Call<ResponseBody> deleteWeather(@Path("weatherId") String weatherId,
                                     @Query("projectId") String projectId,
                                     @Header("Authorization") String token);


    //==========================================================================
    //      DailyWorker
    //==========================================================================
    @POST("api/DailyWorkers")
    Call<DailyWorker> addDailyWorker(@Body RequestBody body,
                                     @Header("Authorization") String token);

    /**
     * Names have their own controller, DailyWorkerNames, but the reply is parsed into the
     * DailyWorker model.
     */
    @POST("api/DailyWorkerNames")
    Call<DailyWorker> addDailyWorkerName(@Body RequestBody body,
                                         @Header("Authorization") String token);

    /**
     * The body carries the changed fields and the path carries the record id. The raw reply is
     * returned.
     */
    @PUT("api/DailyWorkers/PutDailyWorker/{id}")
    Call<ResponseBody> editDailyWorker(@Body RequestBody body,
                                       @Path("id") String id,
                                       @Header("Authorization") String token);

    /**
     * The path segment GetDailyWorkerByprojectId keeps its lower-case p exactly as written.
     * Segments must match the server's routing as given.
     */
    @GET("api/DailyWorkers/GetDailyWorkerByprojectId/{ProjectId}")
    Call<ArrayList<DailyWorker>> getDailyWorkerByProjectId(@Path("ProjectId") String id,
                                                           @Query("date") String selectedDate,
                                                           @Header("Authorization") String token);

    /**
     * One request verifies all daily-worker entries of the project on the given date.
     */
    @GET("api/DailyWorkers/VerifyDailyWorkers/{ProjectId}")
    Call<ArrayList<DailyWorker>> verifyAllDailyWorkers(@Path("ProjectId") String id,
                                                       @Query("date") String selectedDate,
                                                       @Header("Authorization") String token);

    /**
     * The id fills the path and projectId travels as a query. The verified DailyWorker comes back.
     */
    @GET("api/DailyWorkers/VerifyCurrentDailyWorker/{id}")
    Call<DailyWorker> verifyDailyWorkerById(@Path("id") String id,
                                            @Query("projectId") String projectId,
                                            @Header("Authorization") String token);

    /**
     * The placeholder is DailyWorkerId. The body is left unparsed.
     */
    @GET("api/DailyWorkers/GetDailyWorkerById/{DailyWorkerId}")
    Call<ResponseBody> getDailyWorkerById(@Path("DailyWorkerId") String id,
                                          @Header("Authorization") String token);

    /**
     * The name list for the project is parsed as DailyWorker items. It carries no date filter.
     */
    @GET("api/DailyWorkerNames/GetDailyWorkerNameByProjectId/{ProjectId}")
    Call<ArrayList<DailyWorker>> getDailyWorkersNameByProjectId(@Path("ProjectId") String id,
                                                                @Header("Authorization") String token);

    /**
     * The delete endpoint sits directly under api/, with the project passed as ?projectId=….
     */
    @DELETE("api/DeleteDailyWorker/{dailyWorkerId}")
    Call<ResponseBody> deleteDailyWorker(@Path("dailyWorkerId") String id,
                                         @Query("projectId") String projectId,
                                         @Header("Authorization") String token);


    //==========================================================================
    //      Staff
    //==========================================================================
    @GET("api/Staffs")
    Call<ArrayList<Staff>> getStaffs(@Header("Authorization") String token);

    /**
     * The staff record comes back raw, so the caller reads and closes it.
     */
    @GET("api/Staffs/GetStaffById/{staffId}")
    Call<ResponseBody> getStaffById(@Path("staffId") String id,
                                    @Header("Authorization") String token);

    /**
     * Example: project "p1", date "d" gives GET api/Staffs/GetStaffByProjectId/p1?date=d.
     */
    @GET("api/Staffs/GetStaffByProjectId/{ProjectId}")
    Call<ArrayList<Staff>> getStaffByProjectId(@Path("ProjectId") String id,
                                               @Query("date") String selectedDate,
                                               @Header("Authorization") String token);

    /**
     * Verifies all staff entries of the project for that date.
     */
    @GET("api/Staffs/VerifyStaffs/{ProjectId}")
    Call<ArrayList<Staff>> verifyAllStaffs(@Path("ProjectId") String id,
                                           @Query("date") String selectedDate,
                                           @Header("Authorization") String token);

    /**
     * The new staff entry is parsed from the reply as a Staff.
     */
    @POST("api/Staffs")
    Call<Staff> addStaff(@Body RequestBody body, @Header("Authorization") String token);

    /**
     * Despite its method name, this PUT edits a staff record through
     * api/Staffs/PutStaff/{staffId}.
     */
    @PUT("api/Staffs/PutStaff/{staffId}")
    Call<ResponseBody> editWorker(@Body RequestBody body,
                                  @Path("staffId") String id,
                                  @Header("Authorization") String token);

    /**
     * Verifies one staff entry. The record id goes in the path and the project in the query.
     */
    @GET("api/Staffs/VerifyCurrentStaff/{id}")
    Call<Staff> verifyStaffById(@Path("id") String id,
                                @Query("projectId") String projectId,
                                @Header("Authorization") String token);

    /**
     * Staff names go to their own StaffNames controller, and the reply is read as a Staff.
     */
    @POST("api/StaffNames")
    Call<Staff> addStaffName(@Body RequestBody body,
                             @Header("Authorization") String token);

    /**
     * The project's staff name list has no date filter.
     */
    @GET("api/StaffNames/GetStaffNameByProjectId/{ProjectId}")
    Call<ArrayList<Staff>> getStaffNameByProjectId(@Path("ProjectId") String id,
                                                   @Header("Authorization") String token);

    /**
     * The project id is sent as a query parameter alongside the staff id in the path.
     */
    @DELETE("api/DeleteStaff/{staffId}")
    Call<ResponseBody> deleteStaff(@Path("staffId") String id,
                                   @Query("projectId") String projectId,
                                   @Header("Authorization") String token);

    //==========================================================================
    //      Letter
    //==========================================================================
    @POST("api/Letters")
    Call<Letter> addLetter(@Body RequestBody body,
                           @Header("Authorization") String token);

    /**
     * The letters for the project are filtered by the date query and returned as a list.
     */
    @GET("api/Letters/GetLettersByProjectId/{ProjectId}")
    Call<ArrayList<Letter>> getLettersByProjectId(@Path("ProjectId") String id,
                                                  @Query("date") String selectedDate,
                                                  @Header("Authorization") String token);

    /**
     * The edit endpoint is PutLetters with the letter id in the path.
     */
    @PUT("api/Letters/PutLetters/{id}")
    Call<ResponseBody> editLetter(@Body RequestBody body,
                                  @Path("id") String id,
                                  @Header("Authorization") String token);

    /**
     * The file part is the only multipart part. Both company and project ids go into the path, and
     * the Java parameter order, with the header before the paths, does not change the request.
     */
    @Multipart
    @POST("api/Letters/MediaUpload/{companyId}/{projectId}")
    Call<ResponseBody> uploadLetterImage(@Part MultipartBody.Part file,
                                         @Header("Authorization") String token,
                                         @Path("companyId") String companyId,
                                         @Path("projectId") String projectId);

    /**
     * Unlike most verify-all calls, the reply here is returned as a raw ResponseBody instead of a
     * parsed list.
     */
    @GET("api/Letters/VerifyLetters/{ProjectId}")
    Call<ResponseBody> verifyLetters(@Path("ProjectId") String id,
                                     @Query("date") String selectedDate,
                                     @Header("Authorization") String token);

    /**
     * A single letter is verified by id, and the raw reply is handed back.
     */
    @GET("api/Letters/VerifyCurrentLetters/{letterId}")
    Call<ResponseBody> verifyLettersById(@Path("letterId") String id,
                                         @Query("projectId") String projectId,
                                         @Header("Authorization") String token);

    /**
     * The placeholder {id} is filled with the letter id. The body is left unparsed.
     */
    @GET("api/Letters/GetLettersById/{id}")
    Call<ResponseBody> getLetterById(@Path("id") String id,
                                     @Header("Authorization") String token);

    /**
     * Unlike several other deletes, this path stays under the Letters controller. It still carries
     * projectId as a query.
     */
    @DELETE("api/Letters/DeleteLetters/{letterId}")
    Call<ResponseBody> deleteLetter(@Path("letterId") String id,
                                    @Query("projectId") String projectId,
                                    @Header("Authorization") String token);

    //==========================================================================
    //      Materials
    //==========================================================================
    @POST("api/Materials")
    Call<Material> addMaterial(@Body RequestBody body,
                               @Header("Authorization") String token);

    /**
     * The controller segment is MaterialsNames, and the reply is parsed as a Material.
     */
    @POST("api/MaterialsNames")
    Call<Material> addMatrialsName(@Body RequestBody body,
                                   @Header("Authorization") String token);

    /**
     * The project's material entries for the date come back as a list.
     */
    @GET("api/Materials/GetMaterialsByProjectId/{ProjectId}")
    Call<ArrayList<Material>> getMaterialsByProjectId(@Path("ProjectId") String id,
                                                      @Query("date") String selectedDate,
                                                      @Header("Authorization") String token);

    /**
     * The placeholder is materialsId, filled from id. The edited fields come from the body.
     */
    @PUT("api/Materials/PutMaterials/{materialsId}")
    Call<ResponseBody> editMaterials(@Body RequestBody body,
                                     @Path("materialsId") String id,
                                     @Header("Authorization") String token);

    /**
     * The single file part is uploaded to api/Materials/MediaUpload/{companyId}/{projectId}.
     */
    @Multipart
    @POST("api/Materials/MediaUpload/{companyId}/{projectId}")
    Call<ResponseBody> uploadMaterialImage(@Part MultipartBody.Part file,
                                           @Header("Authorization") String token,
                                           @Path("companyId") String companyId,
                                           @Path("projectId") String projectId);

    /**
     * All material entries of the project on that date are verified in one call.
     */
    @GET("api/Materials/VerifyMaterials/{ProjectId}")
    Call<ArrayList<Material>> verifyAllMaterials(@Path("ProjectId") String id,
                                                 @Query("date") String selectedDate,
                                                 @Header("Authorization") String token);

    /**
     * Verifies one material by its id within the given project.
     */
    @GET("api/Materials/VerifyCurrentMaterial/{id}")
    Call<Material> verifyMaterialById(@Path("id") String id,
                                      @Query("projectId") String projectId,
                                      @Header("Authorization") String token);

    /**
     * The name list of materials for a project has no date query.
     */
    @GET("api/MaterialsNames/GetMaterialsNameByProjectId/{ProjectId}")
    Call<ArrayList<Material>> getMaterialsNameByProjectId(@Path("ProjectId") String id,
                                                          @Header("Authorization") String token);

    /**
     * The placeholder is MaterialsId, and the raw body is returned.
     */
    @GET("api/Materials/GetMaterialsById/{MaterialsId}")
    Call<ResponseBody> getMaterialById(@Path("MaterialsId") String id,
                                       @Header("Authorization") String token);

    /**
     * Example: "m1", "p1" gives DELETE api/DeleteMaterials/m1?projectId=p1.
     */
    @DELETE("api/DeleteMaterials/{materialId}")
    Call<ResponseBody> deleteMaterials(@Path("materialId") String id,
                                       @Query("projectId") String projectId,
                                       @Header("Authorization") String token);

    //==========================================================================
    //      Tools
    //==========================================================================
    @POST("api/Tools")
    Call<Tool> addTools(@Body RequestBody body,
                        @Header("Authorization") String token);

    /**
     * This returns every tool visible to the token, with no project filter.
     */
    @GET("api/Tools")
    Call<ArrayList<Tool>> getTools(@Header("Authorization") String token);

    /**
     * Names are posted to ToolsNames, and the reply is parsed as a Tool.
     */
    @POST("api/ToolsNames")
    Call<Tool> addToolName(@Body RequestBody body,
                           @Header("Authorization") String token);

    /**
     * Although the method is named as a project lookup, the request goes to the ToolsNames
     * name-list endpoint.
     */
    @GET("api/ToolsNames/GetToolsNameByProjectId/{ProjectId}")
    Call<ArrayList<Tool>> getToolsJustByProjectId(@Path("ProjectId") String id,
                                                  @Header("Authorization") String token);

    /**
     * The dated tool entries of a project are returned as a list of Tool.
     */
    @GET("api/Tools/GetToolsByProjectId/{ProjectId}")
    Call<ArrayList<Tool>> getToolsByProjectId(@Path("ProjectId") String id,
                                              @Query("date") String selectedDate,
                                              @Header("Authorization") String token);

    /**
     * The tool is fetched by the plain resource path api/Tools/{id}, not a GetToolsById action.
     * The body is returned raw.
     */
    @GET("api/Tools/{ToolsId}")
    Call<ResponseBody> getToolsById(@Path("ToolsId") String id,
                                    @Header("Authorization") String token);

    /**
     * The record id fills toolsId in the path, and the body carries the edits.
     */
    @PUT("api/Tools/PutTools/{toolsId}")
    Call<ResponseBody> editTools(@Body RequestBody body,
                                 @Path("toolsId") String id,
                                 @Header("Authorization") String token);

    /**
     * Verifies all tool entries of the project for the date.
     */
    @GET("api/Tools/VerifyTools/{ProjectId}")
    Call<ArrayList<Tool>> verifyAllTools(@Path("ProjectId") String id,
                                         @Query("date") String selectedDate,
                                         @Header("Authorization") String token);

    /**
     * Verifies one tool, passing the project as ?projectId=….
     */
    @GET("api/Tools/VerifyCurrentTool/{id}")
    Call<Tool> verifyToolById(@Path("id") String id,
                              @Query("projectId") String projectId,
                              @Header("Authorization") String token);

    /**
     * The delete endpoint is under api/ directly, with projectId as a query.
     */
    @DELETE("api/DeleteTools/{toolId}")
    Call<ResponseBody> deleteTools(@Path("toolId") String id,
                                   @Query("projectId") String projectId,
                                   @Header("Authorization") String token);

    //==========================================================================
    //      Effective Actions
    //==========================================================================
    @POST("api/EffectiveActions")
    Call<EffectiveAction> addEffectiveAction(@Body RequestBody body,
                                             @Header("Authorization") String token);

    /**
     * The changed fields go to PutEffectiveActions with the id in the path.
     */
    @PUT("api/EffectiveActions/PutEffectiveActions/{id}")
    Call<ResponseBody> editEffectiveAction(@Body RequestBody body,
                                           @Path("id") String id,
                                           @Header("Authorization") String token);

    /**
     * The project's effective actions for the date come back as a list.
     */
    @GET("api/EffectiveActions/GetEffectiveActionsByProjectId/{ProjectId}")
    Call<ArrayList<EffectiveAction>> getEffectiveActionsByProjectId(@Path("ProjectId") String id,
                                                                    @Query("date") String selectedDate,
                                                                    @Header("Authorization") String token);

    /**
     * All effective actions of the project on the date are verified together.
     */
    @GET("api/EffectiveActions/VerifyEffectiveActions/{ProjectId}")
    Call<ArrayList<EffectiveAction>> verifyEffectiveActions(@Path("ProjectId") String id,
                                                            @Query("date") String selectedDate,
                                                            @Header("Authorization") String token);

    @GET("api/EffectiveActions/GetEffectiveActionsById/{projectId}")
    Call<ResponseBody> getEffectiveActionById(@Path("projectId") String id,
                                              @Header("Authorization") String token);

    /**
     * This path stays under the EffectiveActions controller and carries projectId as a query.
     */
    @DELETE("api/EffectiveActions/DeleteEffectiveActions/{id}")
    Call<ResponseBody> deleteEffectiveAction(@Path("id") String id,
                                             @Query("projectId") String projectId,
                                             @Header("Authorization") String token);

    /**
     * Verifies one effective action by id within the given project.
     */
    @GET("api/EffectiveActions/VerifyCurrentEffectiveActions/{id}")
    Call<EffectiveAction> verifyEffectiveActionById(@Path("id") String id,
                                                    @Query("projectId") String projectId,
                                                    @Header("Authorization") String token);

    //==========================================================================
    //      Operation License
    //==========================================================================
    @POST("api/OperationLicense")
    Call<OperationLicense> addOperationLicense(@Body RequestBody body,
                                               @Header("Authorization") String token);

    /**
     * The license id fills the path, and the edits travel as the body.
     */
    @PUT("api/OperationLicense/PutOperationLicense/{id}")
    Call<ResponseBody> editOperationLicense(@Body RequestBody body,
                                            @Path("id") String id,
                                            @Header("Authorization") String token);

    /**
     * The project's licenses for the date are returned as a list of OperationLicense.
     */
    @GET("api/OperationLicense/GetOperationLicenseByProjectId/{ProjectId}")
    Call<ArrayList<OperationLicense>> getOperationLicenseByProjectId(@Path("ProjectId") String id,
                                                                     @Query("date") String selectedDate,
                                                                     @Header("Authorization") String token);

    /**
     * Uploads one file part to the license media endpoint for the given company and project.
     */
    @Multipart
    @POST("api/OperationLicense/MediaUpload/{companyId}/{projectId}")
    Call<ResponseBody> uploadLicenseImage(@Part MultipartBody.Part file,
                                          @Header("Authorization") String token,
                                          @Path("companyId") String companyId,
                                          @Path("projectId") String projectId);

    /**
     * Verifies all of the project's licenses for the date. The method name starts with a capital
     * letter, which Java permits.
     */
    @GET("api/OperationLicense/VerifyOperationLicenses/{ProjectId}")
    Call<ArrayList<OperationLicense>> VerifyLicenses(@Path("ProjectId") String id,
                                                     @Query("date") String selectedDate,
                                                     @Header("Authorization") String token);

    /**
     * The placeholder is licenseId. The verified license comes back as an OperationLicense.
     */
    @GET("api/OperationLicense/VerifyCurrentOperationLicense/{licenseId}")
    Call<OperationLicense> VerifyLicenseById(@Path("licenseId") String id,
                                             @Query("projectId") String projectId,
                                             @Header("Authorization") String token);

    /**
     * The license is returned as a raw body for the caller to parse and close.
     */
    @GET("api/OperationLicense/GetOperationLicenseById/{id}")
    Call<ResponseBody> getOperationLicenseById(@Path("id") String id,
                                               @Header("Authorization") String token);

    /**
     * The DELETE passes the license id in the path and the project as a query.
     */
    @DELETE("api/OperationLicense/DeleteOperationLicense/{licenseId}")
    Call<ResponseBody> deleteLicense(@Path("licenseId") String id,
                                     @Query("projectId") String projectId,
                                     @Header("Authorization") String token);

    /**
     * Example: project "p1", user "u", dates "a" and "b" gives ?userId=u&startDate=a&endDate=b.
     * These query names are lower-case, unlike the StartDate used by the contractor reports. A
     * null userId omits that filter.
     */
    @GET("api/OperationLicense/GetFullOperationLicenseByProjectIdForReporting/{ProjectId}")
    Call<ArrayList<FullOperationLicense>> getFullOperationLicenseByProjectIdForReporting(@Path("ProjectId") String id,
                                                                                         @Query("userId") String userId,
                                                                                         @Query("startDate") String startDate,
                                                                                         @Query("endDate") String endDate,
                                                                                         @Header("Authorization") String token);

    //==========================================================================
    //      Problems
    //==========================================================================
    @POST("api/Problems")
    Call<Problem> addProblem(@Body RequestBody body,
                             @Header("Authorization") String token);

    /**
     * The edit goes to PutProblems with the record id in the path.
     */
    @PUT("api/Problems/PutProblems/{id}")
    Call<ResponseBody> editProblems(@Body RequestBody body,
                                    @Path("id") String id,
                                    @Header("Authorization") String token);

    /**
     * Although it sits among the problem calls, this uploads to the ProjectsFinanceInfoes media
     * endpoint. The single file part is sent under the company and project path.
     */
    @Multipart
    @POST("api/ProjectsFinanceInfoes/MediaUpload/{companyId}/{projectId}")
    Call<ResponseBody> uploadFinanceInfoImage(@Part MultipartBody.Part file,
                                              @Header("Authorization") String token,
                                              @Path("companyId") String companyId,
                                              @Path("projectId") String projectId);

    /**
     * The project's problems for the date come back as a list.
     */
    @GET("api/Problems/GetProblemsByProjectId/{ProjectId}")
    Call<ArrayList<Problem>> getProblemsByProjectId(@Path("ProjectId") String id,
                                                    @Query("date") String selectedDate,
                                                    @Header("Authorization") String token);

    /**
     * All problems of the project on that date are verified in one request.
     */
    @GET("api/Problems/VerifyProblems/{ProjectId}")
    Call<ArrayList<Problem>> verifyAllProblems(@Path("ProjectId") String id,
                                               @Query("date") String selectedDate,
                                               @Header("Authorization") String token);

    /**
     * Verifies a single problem, identified by its id and the project query.
     */
    @GET("api/Problems/VerifyCurrentProblems/{id}")
    Call<Problem> verifyProblemById(@Path("id") String id,
                                    @Query("projectId") String projectId,
                                    @Header("Authorization") String token);

    /**
     * The problem record is returned unparsed.
     */
    @GET("api/Problems/GetProblemsById/{id}")
    Call<ResponseBody> getProblemsById(@Path("id") String id,
                                       @Header("Authorization") String token);

    /**
     * This deletes via api/DeleteProblems/{problemId}, with the project passed as a query.
     */
    @DELETE("api/DeleteProblems/{problemId}")
    Call<ResponseBody> deleteProblem(@Path("problemId") String id,
                                     @Query("projectId") String projectId,
                                     @Header("Authorization") String token);

    //==========================================================================
    //      Progresses
    //==========================================================================
    @POST("api/Progress")
    Call<Progress> addProgress(@Body RequestBody body,
                               @Header("Authorization") String token);

    /**
     * The progress id fills the path, and the body holds the changes.
     */
    @PUT("api/Progress/PutProgress/{id}")
    Call<ResponseBody> editProgress(@Body RequestBody body,
                                    @Path("id") String id,
                                    @Header("Authorization") String token);

    /**
     * The project's progress entries for the date are returned as a list.
     */
    @GET("api/Progress/GetProgressByProjectId/{ProjectId}")
    Call<ArrayList<Progress>> getProgressesByProjectId(@Path("ProjectId") String id,
                                                       @Query("date") String selectedDate,
                                                       @Header("Authorization") String token);

    /**
     * Verifies every progress entry of the project for that date.
     */
    @GET("api/Progress/VerifyProgress/{ProjectId}")
    Call<ArrayList<Progress>> verifyProgresses(@Path("ProjectId") String id,
                                               @Query("date") String selectedDate,
                                               @Header("Authorization") String token);

    /**
     * Verifies one progress entry by id within the given project.
     */
    @GET("api/Progress/VerifyCurrentProgress/{id}")
    Call<Progress> verifyProgressById(@Path("id") String id,
                                      @Query("projectId") String projectId,
                                      @Header("Authorization") String token);

    /**
     * The progress entry comes back as a raw ResponseBody.
     */
    @GET("api/Progress/GetProgressById/{id}")
    Call<ResponseBody> getProgressById(@Path("id") String id,
                                       @Header("Authorization") String token);

    /**
     * The delete path stays under the Progress controller and carries projectId as a query.
     */
    @DELETE("api/Progress/DeleteProgress/{progressId}")
    Call<ResponseBody> deleteProgress(@Path("progressId") String id,
                                      @Query("projectId") String projectId,
                                      @Header("Authorization") String token);

    //==========================================================================
    //      Sessions
    //==========================================================================
    @POST("api/Seasions")
    Call<Seasion> addSeasion(@Body RequestBody body,
                             @Header("Authorization") String token);

    /**
     * The edits for one session record go to PutSeasions with the id in the path.
     */
    @PUT("api/Seasions/PutSeasions/{id}")
    Call<ResponseBody> editSeasions(@Body RequestBody body,
                                    @Path("id") String id,
                                    @Header("Authorization") String token);

    /**
     * The action segment is spelled GetSessionsByProjectId while the controller is Seasions. Both
     * are sent exactly as written.
     */
    @GET("api/Seasions/GetSessionsByProjectId/{ProjectId}")
    Call<ArrayList<Seasion>> getSessionsByProjectId(@Path("ProjectId") String id,
                                                    @Query("date") String selectedDate,
                                                    @Header("Authorization") String token);

    /**
     * Verifies all session entries of the project for the date.
     */
    @GET("api/Seasions/VerifySeasions/{ProjectId}")
    Call<ArrayList<Seasion>> verifyAllSeasions(@Path("ProjectId") String id,
                                               @Query("date") String selectedDate,
                                               @Header("Authorization") String token);

    /**
     * Verifies one session by id. The result is parsed as a Seasion.
     */
    @GET("api/Seasions/VerifyCurrentSeasions/{id}")
    Call<Seasion> verifySessionById(@Path("id") String id,
                                    @Query("projectId") String projectId,
                                    @Header("Authorization") String token);

    /**
     * The action here is GetSeasionsById, spelled with Seasions, and the body is returned raw.
     */
    @GET("api/Seasions/GetSeasionsById/{id}")
    Call<ResponseBody> getSessionsById(@Path("id") String id,
                                       @Header("Authorization") String token);

    /**
     * Uploads one file part to the Seasions media endpoint under company and project ids.
     */
    @Multipart
    @POST("api/Seasions/MediaUpload/{companyId}/{projectId}")
    Call<ResponseBody> uploadSessionImage(@Part MultipartBody.Part file,
                                          @Header("Authorization") String token,
                                          @Path("companyId") String companyId,
                                          @Path("projectId") String projectId);

    /**
     * The relative URL ends with a slash after the id, and it is kept. For example, "s1", "p1"
     * gives DELETE api/DeleteSeasions/s1/?projectId=p1.
     */
    @DELETE("api/DeleteSeasions/{seasionId}/")
    Call<ResponseBody> deleteSessions(@Path("seasionId") String id,
                                      @Query("projectId") String projectId,
                                      @Header("Authorization") String token);

    //==========================================================================
    //      Pictures
    //==========================================================================
    @POST("api/Pictures")
    Call<Picture> uploadImage(@Body RequestBody body,
                              @Header("Authorization") String token);

    /**
     * All pictures visible to the token are listed without a filter.
     */
    @GET("api/Pictures")
    Call<ArrayList<Picture>> getImageList(@Header("Authorization") String token);

    /**
     * The project's pictures for the date come back as a list of Picture.
     */
    @GET("api/Pictures/GetPicturesByProjectId/{ProjectId}")
    Call<ArrayList<Picture>> getImagesByProjectId(@Path("ProjectId") String id,
                                                  @Query("date") String selectedDate,
                                                  @Header("Authorization") String token);

    /**
     * The reporting endpoint takes a StartDate and EndDate range and converts each element into an
     * Image rather than a Picture.
     */
    @GET("api/Pictures/PicturesReporting/{projectId}")
    Call<List<Image>> getImages(@Path("projectId") String id,
                                @Query("StartDate") String startDate,
                                @Query("EndDate") String endDate,
                                @Header("Authorization") String token);

    /**
     * Verifies all pictures of the project on the date.
     */
    @GET("api/Pictures/VerifyPictures/{ProjectId}")
    Call<ArrayList<Picture>> verifyAllPictures(@Path("ProjectId") String id,
                                               @Query("date") String selectedDate,
                                               @Header("Authorization") String token);

    /**
     * Verifies one picture by id within the given project.
     */
    @GET("api/Pictures/VerifyCurrentPictures/{id}")
    Call<Picture> verifyPictureById(@Path("id") String id,
                                    @Query("projectId") String projectId,
                                    @Header("Authorization") String token);

    /**
     * This DELETE takes no projectId query, and the reply is parsed as a list of Picture.
     */
    @DELETE("api/Pictures/{id}")
    Call<ArrayList<Picture>> deletePicture(@Path("id") String id,
                                           @Header("Authorization") String token);

    //==========================================================================
    //      PDFCreator methods
    //==========================================================================
    @GET("api/PdfCreator/GetPdfReport/{projectId}")
    Call<ResponseBody> getPdfReport(@Path("projectId") String id,
                                    @Query("date") String currentDate,
                                    @Header("Authorization") String token);

    //==========================================================================
    //      ActivityType
    //==========================================================================
    @GET("api/ActivityTypes")
    Call<ArrayList<Activity>> getActivityTypes(@Header("Authorization") String token);

    @GET("api/ActivityTypes")
    Call<ArrayList<Activity>> getActivityTypes(@Body RequestBody body,
                                               @Header("Authorization") String token);

    /**
     * The new activity type is parsed from the reply as an Activity.
     */
    @POST("api/ActivityTypes")
    Call<Activity> addActivityType(@Body RequestBody body,
                                   @Header("Authorization") String token);

    @GET("api/ActivityTypes/GetActivityTypeByProjectId/{ProjectiId}")
    Call<ArrayList<Activity>> getActivityTypeByProjectId(@Path("ProjectiId") String id,
                                                         @Header("Authorization") String token);

    /**
     * The activity type is fetched by the plain resource path, and one Activity is parsed.
     */
    @GET("api/ActivityTypes/{id}")
    Call<Activity> getActivityTypeById(@Path("id") String id,
                                       @Header("Authorization") String token);

    //==========================================================================
    //      CostType
    //==========================================================================
    @GET("api/CostTypes")
    Call<ArrayList<CostType>> getCostTypes(@Header("Authorization") String token);

    //==========================================================================
    //      Payers
    //==========================================================================
    @POST("api/Payers")
    Call<Payer> addPayer(@Body RequestBody body,
                         @Header("Authorization") String token);

    /**
     * Payers are listed per project, with no date filter.
     */
    @GET("api/Payers/GetPayerByProjectId/{ProjectId}")
    Call<ArrayList<Payer>> getPayerByProjectId(@Path("ProjectId") String id,
                                               @Header("Authorization") String token);

    //==========================================================================
    //      Funds
    //==========================================================================
    @POST("api/FundsPayments")
    Call<FundsPayment> addFundsPayment(@Body RequestBody body,
                                       @Header("Authorization") String token);

    /**
     * The placeholder is fundsPaymentId. The edited payment goes in the body.
     */
    @PUT("api/FundsPayments/PutFundsPayments/{fundsPaymentId}")
    Call<ResponseBody> editFundsPayment(@Body RequestBody body,
                                        @Path("fundsPaymentId") String id,
                                        @Header("Authorization") String token);

    /**
     * Uploads one file part to the fund-payment media endpoint for the company and project.
     */
    @Multipart
    @POST("api/FundsPayments/MediaUpload/{companyId}/{projectId}")
    Call<ResponseBody> uploadFundsPaymentImage(@Part MultipartBody.Part file,
                                               @Header("Authorization") String token,
                                               @Path("companyId") String companyId,
                                               @Path("projectId") String projectId);

    /**
     * Despite the Just in its path, the request still carries a date query.
     */
    @GET("api/FundsPayments/GetFundPaymentsJustByProjectId/{ProjectId}")
    Call<ArrayList<FundsPayment>> getFundPaymentsByProjectId(@Path("ProjectId") String id,
                                                             @Query("date") String selectedDate,
                                                             @Header("Authorization") String token);

    /**
     * The payment is returned as a raw body.
     */
    @GET("api/FundsPayments/GetFundsPaymentsById/{id}")
    Call<ResponseBody> getFundsPaymentById(@Path("id") String id,
                                           @Header("Authorization") String token);

    /**
     * Verifies all fund payments of the project for the date.
     */
    @GET("api/FundsPayments/VerifyFundsPayments/{ProjectId}")
    Call<ArrayList<FundsPayment>> verifyAllFundsPayments(@Path("ProjectId") String id,
                                                         @Query("date") String selectedDate,
                                                         @Header("Authorization") String token);

    /**
     * Verifies one fund payment by id within the given project.
     */
    @GET("api/FundsPayments/VerifyCurrentFundsPayments/{id}")
    Call<FundsPayment> verifyFundsPaymentById(@Path("id") String id,
                                              @Query("projectId") String projectId,
                                              @Header("Authorization") String token);

    /**
     * This deletes via api/DeleteFundsPayments/{id}, with projectId as a query.
     */
    @DELETE("api/DeleteFundsPayments/{fundsPaymentId}")
    Call<ResponseBody> deleteFundsPayment(@Path("fundsPaymentId") String id,
                                          @Query("projectId") String projectId,
                                          @Header("Authorization") String token);

    //==========================================================================
    //      CouunterParties
    //==========================================================================
    @POST("api/CounterParties")
    Call<CounterParty> addCounterParty(@Body RequestBody body,
                                       @Header("Authorization") String token);

    @POST
    Call<CounterParty> addCounterPartyOnType(@Url String url,
                                             @Body RequestBody body,
                                             @Header("Authorization") String token);

    /**
     * All counterparties of the project come back, with no type filter.
     */
    @GET("api/CounterParties/GetCounterPartyByProjectId/{ProjectId}")
    Call<ArrayList<CounterParty>> getCounterPartyByProjectId(@Path("ProjectId") String id,
                                                             @Header("Authorization") String token);

    /**
     * The type string is sent as ?type=…, and a null type omits it. The reply is parsed into a
     * List.
     */
    @GET("api/CounterParties/GetCounterPartyByProjectIdAndType/{ProjectId}")
    Call<List<CounterParty>> getCounterPartyByProjectIdAndType(@Path("ProjectId") String id,
                                                               @Query("type") String type,
                                                               @Header("Authorization") String token);

    /**
     * The placeholder is named CounterParties and is filled with the id. One CounterParty is
     * parsed.
     */
    @GET("api/CounterParties/{CounterParties}")
    Call<CounterParty> getCounterPartyById(@Path("CounterParties") String id,
                                           @Header("Authorization") String token);


    //==========================================================================
    //      Reporting
    //==========================================================================
    @GET("api/Reporting/GetSummary/{number}")
    Call<ResponseBody> getSummary(@Path("number") String number,
                                  @Query("ProjectId") String projectId,
                                  @Query("StartDate") String startDate,
                                  @Query("EndDate") String endDate,
                                  @Header("Authorization") String token);

    /**
     * The report's model name is a path segment, and project, startDate and endDate go in as
     * lower-case queries. The server's raw reply is returned.
     */
    @GET("api/Reporting/GetReport/{modelsName}")
    Call<ResponseBody> getReport(@Path("modelsName") String modelName,
                                 @Query("projectId") String projectId,
                                 @Query("startDate") String startDate,
                                 @Query("endDate") String endDate,
                                 @Header("Authorization") String token);

    /**
     * The totals for the project between the two dates come back as a raw body for the caller to
     * parse.
     */
    @GET("api/Reporting/GetTotalCostOfAllTables/{ProjectId}")
    Call<ResponseBody> getTotalCostOfAllTables(@Path("ProjectId") String id,
                                               @Query("StartDate") String startDate,
                                               @Query("EndDate") String endDate,
                                               @Header("Authorization") String token);

    //==========================================================================
    //      Projects Finance Info
    //==========================================================================
    @POST("api/ProjectsFinanceInfoes")
    Call<FinanceInfo> addProjectFinanceInfo(@Body RequestBody body,
                                            @Header("Authorization") String token);

    /**
     * The finance-info edits are sent with the record id in the path.
     */
    @PUT("api/ProjectsFinanceInfoes/PutProjectsFinanceInfo/{id}")
    Call<ResponseBody> editFinanceInfo(@Body RequestBody body,
                                       @Path("id") String id,
                                       @Header("Authorization") String token);

    /**
     * The project's finance entries for the date are returned as a list of FinanceInfo.
     */
    @GET("api/ProjectsFinanceInfoes/GetProjectsFinanceInfoByProjectId/{ProjectId}")
    Call<ArrayList<FinanceInfo>> getProjectsFinanceInfoByProjectId(@Path("ProjectId") String id,
                                                                   @Query("date") String selectedDate,
                                                                   @Header("Authorization") String token);

    /**
     * Verifies every finance entry of the project on the date.
     */
    @GET("api/ProjectsFinanceInfoes/VerifyProjectsFinanceInfo/{ProjectId}")
    Call<ArrayList<FinanceInfo>> verifyAllFinanceInfoes(@Path("ProjectId") String id,
                                                        @Query("date") String selectedDate,
                                                        @Header("Authorization") String token);

    /**
     * Verifies one finance entry by id within the given project.
     */
    @GET("api/ProjectsFinanceInfoes/VerifyCurrentProjectsFinanceInfo/{id}")
    Call<FinanceInfo> verifyFinanceInfoById(@Path("id") String id,
                                            @Query("projectId") String projectId,
                                            @Header("Authorization") String token);

    /**
     * The placeholder is ProjectsFinanceInfoId. The body is returned raw.
     */
    @GET("api/ProjectsFinanceInfoes/GetProjectsFinanceInfoById/{ProjectsFinanceInfoId}")
    Call<ResponseBody> getFinanceInfoById(@Path("ProjectsFinanceInfoId") String id,
                                          @Header("Authorization") String token);

    @DELETE("api/DeleteProjectsFinanceInfo/{financelInfoId}")
    Call<ResponseBody> deleteProjectFinanceInfo(@Path("financelInfoId") String id,
                                                @Query("projectId") String projectId,
                                                @Header("Authorization") String token);

    //==========================================================================
    //      Projects Finance Info Name
    //==========================================================================
    @POST("api/ProjectsFinanceInfoesNames")
    Call<FinanceInfoStatement> addProjectsFinanceInfoName(@Body RequestBody body,
                                                          @Header("Authorization") String token);

    /**
     * The finance statement names of a project are listed without a date.
     */
    @GET("api/ProjectsFinanceInfoesNames/GetProjectsFinanceInfoesNameByProjectId/{ProjectId}")
    Call<ArrayList<FinanceInfoStatement>> getProjectsFinanceInfoesNameByProjectId(@Path("ProjectId") String id,
                                                                                  @Header("Authorization") String token);

    //==========================================================================
    //      ServingLocations
    //==========================================================================
    @POST("api/ServingLocations")
    Call<Location> addServingLocation(@Body RequestBody body,
                                      @Header("Authorization") String token);

    /**
     * The path segment GetservingLocationByProjectId has a lower-case s and is sent as written.
     */
    @GET("api/ServingLocations/GetservingLocationByProjectId/{ProjectId}")
    Call<ArrayList<Location>> getservingLocationByProjectId(@Path("ProjectId") String id,
                                                            @Header("Authorization") String token);

    /**
     * Posts a new sender/receiver entry and parses it from the reply.
     */
    @POST("api/SenderReceiver")
    Call<SenderReceiver> addSenderReceiver(@Body RequestBody body,
                                           @Header("Authorization") String token);

    /**
     * The project's senders and receivers come back as a list.
     */
    @GET("api/SenderReceiver/GetSenderReceiverByProjectId/{ProjectId}")
    Call<ArrayList<SenderReceiver>> getSenderReceiversByProjectId(@Path("ProjectId") String id,
                                                                  @Header("Authorization") String token);

    //==========================================================================
    //      Users Opinion
    //==========================================================================
    @POST("api/UsersOpinions")
    Call<UsersOpinion> addUsersOpinions(@Body RequestBody body,
                                        @Header("Authorization") String token);

    /**
     * The server's reply is converted into a String by the configured converter. getPaymentURL
     * sends the identical POST.
     */
    @POST("api/Payment/PostPayment")
    Call<String> getPaymentLink(@Body RequestBody body,
                                @Header("Authorization") String token);

    /**
     * Posting the notification body returns a list of Reminders parsed from the reply.
     */
    @POST("api/Reminders/SendNotification")
    Call<ArrayList<Reminders>> sendNotification(@Body RequestBody body,
                                                @Header("Authorization") String token);

    /**
     * Example: id "x" with dates "a" and "b" gives GET
     * api/Calender/GetReminderAndLastUserLevel/x?StartDate=a&EndDate=b.
     */
    @GET("api/Calender/GetReminderAndLastUserLevel/{id}")
    Call<ArrayList<Reminders>> getReminderAndLastUserLevel(@Path("id") String id,
                                                           @Query("StartDate") String startDate,
                                                           @Query("EndDate") String endDate,
                                                           @Header("Authorization") String token);

    //==========================================================================
    //      Copy Functions
    //==========================================================================
    @POST("api/Projects/CopyFromDateToDate/{projectId}")
    Call<ResponseBody> copyReportFromDateToDate(@Path("projectId") String id,
                                                @Body RequestBody body,
                                                @Header("Authorization") String token);

    /**
     * The new reminder is posted to api/Reminders and parsed as a Reminder.
     */
    @POST("api/Reminders")
    Call<Reminder> addReminder(@Body RequestBody body,
                               @Header("Authorization") String token);

    /**
     * The placeholder here is ProjectsId, and the reminders of that project come back.
     */
    @GET("api/Reminders/GetRemindersByProjectId/{ProjectsId}")
    Call<ArrayList<Reminder>> getRemindersByProjectId(@Path("ProjectsId") String id,
                                                      @Header("Authorization") String token);

    /**
     * Only the token is sent. The active plans are parsed into a List of SalePlan.
     */
    @GET("api/SalePlans/Active")
    Call<List<SalePlan>> getSalePlans(@Header("Authorization") String token);

    /**
     * The price is read from the Discounts controller and parsed as a single Price.
     */
    @GET("api/Discounts/GetPrice")
    Call<Price> getMonthlyPrice(@Header("Authorization") String token);

    /**
     * The purchase goes to the Purchase controller, not Payment, and the reply is left raw.
     */
    @POST("api/Purchase/PostPayment")
    Call<ResponseBody> purchase(@Body RequestBody requestBody,
                                @Header("Authorization") String token);

    /**
     * This is the same POST api/Payment/PostPayment as getPaymentLink, with the same String
     * result.
     */
    @POST("api/Payment/PostPayment")
    Call<String> getPaymentURL(@Body RequestBody body,
                               @Header("Authorization") String authHeader);

    /**
     * The company id goes into the path and the user id is sent as ?applicationUserId=…. One
     * FinancialTick comes back.
     */
    @GET("api/FinancialTicks/GetFinancialTick/{companyId}")
    Call<FinancialTick> getFinancialTick(@Path("companyId") String id,
                                         @Query("applicationUserId") String tokenUserId,
                                         @Header("Authorization") String token);

    /**
     * The remaining days are returned as a raw body, so the caller parses the text.
     */
    @GET("api/FinancialTicks/GetLeftDay")
    Call<ResponseBody> getLeftDays(@Header("Authorization") String token);

    /**
     * Despite its add name, this is a PUT to an existing tick id that returns the updated
     * FinancialTick.
     */
    @PUT("api/FinancialTicks/{financialTickId}")
    Call<FinancialTick> addFinancialTick(@Path("financialTickId") String id,
                                         @Body RequestBody body,
                                         @Header("Authorization") String token);

    /**
     * The access level is fetched by its own id, and the body is returned raw.
     */
    @GET("api/AccessLevels/GetAccessLevelById/{id}")
    Call<ResponseBody> getAccessLevelById(@Path("id") String id,
                                          @Header("Authorization") String token);

    /**
     * Only the project id is sent, so the server takes the user from the token. One AccessLevel is
     * parsed.
     */
    @GET("api/AccessLevels/GetAccessLevelByProjectIdAndTokenUserId/{ProjectId}")
    Call<AccessLevel> getAccessLevelByProjectIdAndTokenUserId(@Path("ProjectId") String id,
                                                              @Header("Authorization") String token);
}
