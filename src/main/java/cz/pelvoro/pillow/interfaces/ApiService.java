/*
 * Declares the app's REST client contract as a Retrofit interface, so Retrofit builds the
 * implementation and no request code is written by hand. Each method returns a Call that does
 * nothing until it is executed or enqueued, and a Call can run only once, so a retry needs a
 * clone. All paths lack a leading slash and so resolve against the base URL's path. Most methods
 * send the session value in a RestUid header, the Unauth variants put a credential in
 * Authorization instead, and some send neither. Multi-step flows are linked only by shared path
 * values such as btObjId, actionId, policyId or a captcha handle.
 */
package cz.pelvoro.pillow.interfaces;

import cz.pelvoro.pillow.models.account.GwtXmlBankAccount;
import cz.pelvoro.pillow.models.account.GwtXmlBtList;
import cz.pelvoro.pillow.models.account.GwtXmlParAccountChangeList;
import cz.pelvoro.pillow.models.account.GwtXmlParMyInsuranceAccount;
import cz.pelvoro.pillow.models.account.GwtXmlParPolicyPaymentsReportList;
import cz.pelvoro.pillow.models.account.GwtXmlParPolicyPrescriptionList;
import cz.pelvoro.pillow.models.account.PayRequest;
import cz.pelvoro.pillow.models.account.PaymentMethods;
import cz.pelvoro.pillow.models.account.ProposalPayAccRequest;
import cz.pelvoro.pillow.models.account.TransferRequest;
import cz.pelvoro.pillow.models.assistance.GwtXmlParGACase;
import cz.pelvoro.pillow.models.assistance.GwtXmlParGACaseRequest;
import cz.pelvoro.pillow.models.assistance.PhoneResponse;
import cz.pelvoro.pillow.models.authorize.GwtXmlParOperatorLoginNameAuth;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.authorize.GwtXmlParPartyAuth;
import cz.pelvoro.pillow.models.authorize.GwtXmlParamStringList;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationToken;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;
import cz.pelvoro.pillow.models.authorize.RequestPasswordChange;
import cz.pelvoro.pillow.models.cancel.GwtXmlParCancelRequest;
import cz.pelvoro.pillow.models.cancel.GwtXmlParCancelRequestSTR;
import cz.pelvoro.pillow.models.cancel.GwtXmlParCancelTypeList;
import cz.pelvoro.pillow.models.car.Document;
import cz.pelvoro.pillow.models.car.GwtXmlOdometerReadingList;
import cz.pelvoro.pillow.models.car.GwtXmlParOdometerStateResponse;
import cz.pelvoro.pillow.models.car.GwtXmlVehicleInspectionList;
import cz.pelvoro.pillow.models.car.RequestCarSend;
import cz.pelvoro.pillow.models.car.RequestKmSend;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.car.ResponseCurrentTime;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChange;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChangeList;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChangeRequest;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyParticipationList;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyParticipationValue;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.models.docs.GwtXmlStringList;
import cz.pelvoro.pillow.models.login.GwtXmlContactPointPhone;
import cz.pelvoro.pillow.models.login.GwtXmlCreateOperator;
import cz.pelvoro.pillow.models.login.GwtXmlOperator;
import cz.pelvoro.pillow.models.login.GwtXmlOperatorInfoList;
import cz.pelvoro.pillow.models.login.GwtXmlRestUidRequest;
import cz.pelvoro.pillow.models.login.ResponseAuthInfos;
import cz.pelvoro.pillow.models.login.ResponseAuthorize;
import cz.pelvoro.pillow.models.policy.GwtXmlParPolicyAgent;
import cz.pelvoro.pillow.models.policy.ResponseInsuranceTerms;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParReducedPolicyList;
import cz.pelvoro.pillow.models.reminder.GwtXmlReminder;
import cz.pelvoro.pillow.models.reminder.GwtXmlReminderList;
import cz.pelvoro.pillow.models.review.GwtXmlMobileAppReviewRequestList;
import cz.pelvoro.pillow.models.workflow.Code;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.models.workflow.GwtXmlTask;
import cz.pelvoro.pillow.models.workflow.GwtXmlTaskList;
import cz.pelvoro.pillow.models.workflow.GwtXmlWofMessageList;
import cz.pelvoro.pillow.models.workflow.RequestInsurance;
import cz.pelvoro.pillow.models.workflow.RequestNewTask;
import cz.pelvoro.pillow.models.workflow.RequestSendToTask;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Ends the session named by the RestUid header. No fields or body are declared, so only that
     * header and the fixed Content-Type leave the client. The reply is parsed as
     * ResponseAuthInfos, the same type the authInfos endpoints return.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @POST("logout")
    Call<ResponseAuthInfos> logout(@Header("RestUid") String restUid);

    /**
     * Sends the request object as a converted body with no session header. It returns
     * ResponseAuthorize, as authorize and authorizeToken do, so all three sign-in routes can share
     * one response handler.
     */
    @POST("RestUid")
    Call<ResponseAuthorize> restUid(@Body GwtXmlRestUidRequest request);

    /**
     * The user field is marked encoded, so Retrofit copies it into the form body untouched, while
     * password is percent-encoded as usual. A caller must therefore escape reserved characters in
     * the login itself. For example, a raw "a+b" is read as "a b" under form decoding, and a raw
     * '&' would split the field in two.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("authorize")
    Call<ResponseAuthorize> authorize(@Field(value = "user", encoded = true) String user, @Field("password") String password);

    /**
     * Follows the same encoding rule for user as authorize. The final MOB segment is fixed in the
     * path, so this method cannot select any other token kind.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("authorizeToken/MOB")
    Call<ResponseAuthorize> authorizeToken(@Field(value = "user", encoded = true) String user, @Field("accessToken") String accessToken);

    /**
     * Each par/codelists/{n}/entries lookup differs only in the numeric list id written into its
     * path and returns the same GwtXmlCodelistEntries wrapper. Because the id is not a parameter,
     * reading another list means declaring another method like this one.
     */
    @GET("par/codelists/126/entries")
    Call<GwtXmlCodelistEntries> getBanks(@Header("RestUid") String restUid);

    @GET("par/codelists/5129/entries")
    Call<GwtXmlCodelistEntries> getShortBanks(@Header("RestUid") String restUid);

    @GET("par/codelists/126/entries/{bankId}/icon")
    Call<ResponseBody> getBankIcon(@Header("RestUid") String restUid, @Query("bankId") String kod);

    @GET("par/accounts/myInsuranceAccount/changes/lastToAccount/bankAccount")
    Call<GwtXmlBankAccount> getLastAccount(@Header("RestUid") String restUid);

    @GET("par/accounts/myInsuranceAccount/paymentQR")
    Call<ResponseBody> getPaymentQR(@Header("RestUid") String restUid, @Query("amount") String requiredAmount);

    /**
     * Reads the payment methods offered for this session. getPayUrl then posts a PayRequest to the
     * sibling kuk/payments/pay path and receives a ResponseCode.
     */
    @GET("kuk/payments/paymentMethods")
    Call<PaymentMethods> getPaymentMethods(@Header("RestUid") String restUid);

    @POST("kuk/payments/pay")
    Call<ResponseCode> getPayUrl(@Header("RestUid") String restUid, @Body PayRequest request);

    /**
     * The AP2 lookups below and the AP1 lookups after them form two sets of eight methods with
     * matching name suffixes. Only the list ids in their paths differ.
     */
    @GET("par/codelists/5286/entries")
    Call<GwtXmlCodelistEntries> getAP2Variants(@Header("RestUid") String restUid);

    @GET("par/codelists/5287/entries")
    Call<GwtXmlCodelistEntries> getAP2Participations(@Header("RestUid") String restUid);

    @GET("par/codelists/5291/entries")
    Call<GwtXmlCodelistEntries> getAP2Nas(@Header("RestUid") String restUid);

    @GET("par/codelists/5288/entries")
    Call<GwtXmlCodelistEntries> getAP2LimitsPR(@Header("RestUid") String restUid);

    @GET("par/codelists/5289/entries")
    Call<GwtXmlCodelistEntries> getAP2LimitsZA(@Header("RestUid") String restUid);

    @GET("par/codelists/5290/entries")
    Call<GwtXmlCodelistEntries> getAP2OpravaSkla(@Header("RestUid") String restUid);

    @GET("par/codelists/5292/entries")
    Call<GwtXmlCodelistEntries> getAP2Asist(@Header("RestUid") String restUid);

    @GET("par/codelists/5255/entries")
    Call<GwtXmlCodelistEntries> getAP2TypyVozidel(@Header("RestUid") String restUid);


    @GET("par/codelists/5084/entries")
    Call<GwtXmlCodelistEntries> getAP1Variants(@Header("RestUid") String restUid);

    @GET("par/codelists/5085/entries")
    Call<GwtXmlCodelistEntries> getAP1Participations(@Header("RestUid") String restUid);

    @GET("par/codelists/5089/entries")
    Call<GwtXmlCodelistEntries> getAP1Nas(@Header("RestUid") String restUid);

    @GET("par/codelists/5086/entries")
    Call<GwtXmlCodelistEntries> getAP1LimitsPR(@Header("RestUid") String restUid);

    @GET("par/codelists/5087/entries")
    Call<GwtXmlCodelistEntries> getAP1LimitsZA(@Header("RestUid") String restUid);

    @GET("par/codelists/5088/entries")
    Call<GwtXmlCodelistEntries> getAP1OpravaSkla(@Header("RestUid") String restUid);

    @GET("par/codelists/5083/entries")
    Call<GwtXmlCodelistEntries> getAP1Asist(@Header("RestUid") String restUid);

    @GET("par/codelists/5079/entries")
    Call<GwtXmlCodelistEntries> getAP1TypyVozidel(@Header("RestUid") String restUid);

    /**
     * The fixed query in the path asks for two named fields, and Retrofit adds nothing else. The
     * argument is sent as an HTTP entity tag. A server that supports it may answer 304 Not
     * Modified with no body, which Retrofit reports as unsuccessful with a null body, so the
     * caller should keep its stored copy. Passing null omits the header and makes the fetch
     * unconditional.
     */
    @GET("par/codelists/5116/entries?fields=PSC&fields=OBEC_NAZEV")
    Call<GwtXmlCodelistEntries> getCzechCities(@Header("If-None-Match") String moduleName);

    /**
     * Uses the same conditional-fetch pattern as getCzechCities, requesting one field through the
     * fixed query.
     */
    @GET("par/codelists/8/entries?fields=POPIS")
    Call<GwtXmlCodelistEntries> getCountries(@Header("If-None-Match") String moduleName);

    /**
     * Uses the same conditional-fetch pattern as getCzechCities, with the field names this list
     * uses.
     */
    @GET("par/codelists/5273/entries?fields=PSC&fields=OBEC")
    Call<GwtXmlCodelistEntries> getSlovakCities(@Header("If-None-Match") String moduleName);

    @GET("par/codelists/5200/entries")
    Call<GwtXmlCodelistEntries> getPM1Variants(@Header("RestUid") String restUid);

    @GET("par/codelists/5199/entries")
    Call<GwtXmlCodelistEntries> getPM1Icons(@Header("RestUid") String restUid);

    @GET("par/codelists/5195/entries")
    Call<GwtXmlCodelistEntries> getPM1Limits(@Header("RestUid") String restUid);

    @GET("par/codelists/5194/entries")
    Call<GwtXmlCodelistEntries> getPM1FDeductibles(@Header("RestUid") String restUid);

    /**
     * Declares no header at all, so this list can be read before any session exists.
     */
    @GET("par/codelists/939/entries")
    Call<GwtXmlCodelistEntries> getInsuranceCompanies();

    @GET("par/policies/{policyId}/agents")
    Call<GwtXmlParPolicyAgent> getAgent(@Header("RestUid") String restUid, @Path("policyId") String policyId);

    @GET("par/policies/{policyId}/agents/icon")
    Call<ResponseBody> getAgentIcon(@Header("RestUid") String restUid, @Path("policyId") String policyId);

    @GET("par/codelists/19/entries")
    Call<GwtXmlCodelistEntries> getLanguages(@Header("RestUid") String restUid);

    @GET("par/codelists/174/entries")
    Call<GwtXmlCodelistEntries> getCarBrands(@Header("RestUid") String restUid);

    @GET("par/codelists/175/entries")
    Call<GwtXmlCodelistEntries> getCarModels(@Header("RestUid") String restUid);

    /**
     * Retrofit expands a list query into repeated parameters. For example, ["A","B"] becomes
     * products=A&products=B, an empty list adds nothing, and null omits the parameter. The
     * credential travels in Authorization instead of RestUid.
     */
    @GET("par/policies")
    Call<GwtXmlParReducedPolicyList> getPoliciesUnauth(@Header("Authorization") String token, @Query("products")List<String> productCodes);

    /**
     * limit is a boxed Integer, so passing null drops it from the URL while 10 yields limit=10.
     * Product filtering works as in getPoliciesUnauth.
     */
    @GET("par/policies")
    Call<GwtXmlParReducedPolicyList> getPolicies(@Header("RestUid") String restUid, @Query("limit") Integer limit, @Query("products")List<String> productCodes);

    @GET("par/policies/{policyId}")
    Call<GwtXmlParPolicy> getPolicy(@Header("RestUid") String restUid, @Path("policyId") String policyId);

    /**
     * Reaches the same resource as getPolicy, but authenticates through Authorization. A null
     * policyId makes Retrofit throw, because path values may not be null.
     */
    @GET("par/policies/{policyId}")
    Call<GwtXmlParPolicy> getPolicyUnauth(@Header("Authorization") String token, @Path("policyId")  String policyId);

    /**
     * The parts have no name in the annotation, so each MultipartBody.Part must already carry its
     * own form-data name, for example one built with createFormData. No session header is
     * declared.
     */
    @Multipart
    @POST("system/documents")
    Call<Document> sendDocuments(@Part List<MultipartBody.Part> file);

    //Downloads a file from a relative URL
    @GET("{url}")
    Call<ResponseBody> getFile(@Header("RestUid") String restUid, @Path(value="url", encoded=true) String uploadTracker);

    /**
     * entitaUrl is marked encoded, so its slashes stay as path separators. For example, "x/y" with
     * ids 5 and 0 requests x/y/documents/5/files/0. The ints are always sent, while a null size
     * drops the size query.
     */
    @GET("{entitaUrl}/documents/{documentObjId}/files/{index}")
    Call<ResponseBody> getFile(@Header("RestUid") String restUid, @Path(value="entitaUrl", encoded=true) String entitaUrl, @Path("documentObjId") int documentId, @Path("index") int index, @Query("size") String size);

    /**
     * Builds the same file path as the second getFile, authenticated by Authorization and without
     * a size option.
     */
    @GET("{entitaUrl}/documents/{documentObjId}/files/{index}")
    Call<ResponseBody> getFileUnauth(@Header("Authorization") String token, @Path(value="entitaUrl", encoded=true) String entitaUrl, @Path("documentObjId") int documentId, @Path("index") int index);

    /**
     * Posts to the same path as sendDocuments but sends one part plus an uploadTracker query value
     * and parses a GwtXmlDocument instead of a Document. No session header is declared.
     */
    @Multipart
    @POST("system/documents")
    Call<GwtXmlDocument> sendFile(@Query("uploadTracker") String url, @Part MultipartBody.Part file);

    /**
     * states is a single string, sent as given. Passing null omits the filter from the URL.
     */
    @GET("par/policies/{policyId}/changes")
    Call<GwtXmlParPolicyChangeList> getPolicyChanges(@Header("RestUid") String restUid, @Path("policyId") String policyId, @Query("states") String filterPS);

    @GET("par/policies/{policyId}/changes/{changeObjId}")
    Call<GwtXmlParPolicyChange> getPolicyChange(@Header("RestUid") String restUid, @Path("policyId") String policyId, @Path("changeObjId") int changeObjId);

    /**
     * Accepting a change requires a GwtXmlPortalAuthorizationToken body, the same type used by
     * checkAuthToken and acceptCancelRequest. The matching reject call below sends no body.
     */
    @POST("par/policies/{policyId}/changes/{changeObjId}/actions/accept")
    Call<GwtXmlParPolicyChange> acceptPolicyChange(@Header("RestUid") String restUid, @Path("policyId") String policyId, @Path("changeObjId") int changeObjId, @Body GwtXmlPortalAuthorizationToken tokenDocument);

    @POST("par/policies/{policyId}/changes/{changeObjId}/actions/reject")
    Call<GwtXmlParPolicyChange> rejectPolicyChange(@Header("RestUid") String restUid, @Path("policyId") String policyId, @Path("changeObjId") int changeObjId);

    /**
     * The calls below through putPolicyChangeState all key on the same btObjId path value. The GET
     * and POST share one path and one body type, so a fetched request can be edited and posted
     * back.
     */
    @GET("par/businessTransactions/{btObjId}/parChange")
    Call<GwtXmlParPolicyChangeRequest> getPolicyChangeRequest(@Header("RestUid") String restUid, @Path("btObjId") int btObjId);

    @POST("par/businessTransactions/{btObjId}/parChange")
    Call<GwtXmlParPolicyChangeRequest> postPolicyChangeRequest(@Header("RestUid") String restUid, @Path("btObjId") int btObjId, @Body GwtXmlParPolicyChangeRequest request);

    /**
     * This path has no par/ prefix, unlike its neighbours, and posts a document list while parsing
     * the reply as a change request.
     */
    @POST("businessTransactions/{btObjId}/documents")
    Call<GwtXmlParPolicyChangeRequest> postPolicyChangeDocuments(@Header("RestUid") String restUid, @Path("btObjId") int btObjId, @Body GwtXmlDocumentList files);

    @GET("par/businessTransactions/{btObjId}/parChange/policy/participations/{pId}/participationValue")
    Call<GwtXmlParPolicyParticipationValue> getParticipationValue(@Header("RestUid") String restUid, @Path("btObjId") int btObjId, @Path("pId") int pId);

    /**
     * Lists the participations whose pId values feed getParticipationValue and
     * setParticipationValue.
     */
    @GET("par/businessTransactions/{btObjId}/parChange/policy/participations")
    Call<GwtXmlParPolicyParticipationList> getParticipations(@Header("RestUid") String restUid, @Path("btObjId") int btObjId);

    /**
     * Sends the new value as an int query on a PUT with no body. For example, 25 produces
     * ?value=25, and a primitive int is never omitted.
     */
    @PUT("par/businessTransactions/{btObjId}/parChange/policy/participations/{pId}/participationValue")
    Call<ResponseCode> setParticipationValue(@Header("RestUid") String restUid, @Path("btObjId") int btObjId, @Path("pId") int pId, @Query("value") int changeValuePercent);

    /**
     * Also omits the par/ prefix. stateId goes out as a query string, and null would drop it.
     */
    @PUT("businessTransactions/{btObjId}/state")
    Call<ResponseBody> putPolicyChangeState(@Header("RestUid") String restUid, @Path("btObjId") int btObjId, @Query("stateId") String stateId);

    @GET("par/parties/{objId}")
    Call<GwtXmlParParty> getParty(@Header("RestUid") String restUid, @Path("objId") int objId);

    @GET("par/parties/{objId}/avatar")
    Call<GwtXmlDocument> getPartyAvatar(@Header("RestUid") String restUid, @Path("objId") int objId);

    /**
     * Returns the session's own insurance account with no identifier needed, since the path names
     * myInsuranceAccount.
     */
    @GET("par/accounts/myInsuranceAccount")
    Call<GwtXmlParMyInsuranceAccount> getAccount(@Header("RestUid") String restUid);

    /**
     * All filters are boxed, so each null one is left out. For example, incoming=true with the
     * rest null requests changes?incoming=true.
     */
    @GET("par/accounts/myInsuranceAccount/changes")
    Call<GwtXmlParAccountChangeList> getAccountChanges(@Header("RestUid") String restUid,
                                                       @Query("incoming") Boolean incoming,
                                                       @Query("outgoing") Boolean outgoing,
                                                       @Query("offset") Integer offset,
                                                       @Query("limit") Integer limit);

    /**
     * Extends the short overload with date, type and context filters on the same path. These query
     * values are not marked encoded, so Retrofit percent-encodes them, unlike the dates in
     * getMessages.
     */
    @GET("par/accounts/myInsuranceAccount/changes")
    Call<GwtXmlParAccountChangeList> getAccountChanges(@Header("RestUid") String restUid,
                                                           @Query("incoming") Boolean incoming,
                                                           @Query("outgoing") Boolean outgoing,
                                                           @Query("offset") Integer offset,
                                                           @Query("limit") Integer limit,
                                                           @Query("createdFrom") String createdFrom,
                                                           @Query("createdTo") String createdTo,
                                                           @Query("transactionType") String transactionType,
                                                           @Query("contextEntityObjId") Integer contextEntityObjId,
                                                           @Query("contextEntityIdTridy") Integer contextEntityIdTridy);

    /**
     * The version query here is a String, while the longer overload below takes an Integer. Both
     * reach the server as a version parameter.
     */
    @GET("par/parties/{objId}/accounts/insuranceAccount/changes")
    Call<GwtXmlParAccountChangeList> getPartyChanges(@Header("RestUid") String restUid,
                                               @Path("objId") Integer objId,
                                               @Query("incoming") Boolean incoming,
                                               @Query("outgoing") Boolean outgoing,
                                               @Query("version") String version);

    /**
     * Uses the same filters as the long getAccountChanges, but addresses another party's account
     * by objId. objId is a boxed Integer and must not be null, because it fills a path segment.
     */
    @GET("par/parties/{objId}/accounts/insuranceAccount/changes")
    Call<GwtXmlParAccountChangeList> getPartyChanges(@Header("RestUid") String restUid,
                                                     @Path("objId") Integer objId,
                                                     @Query("incoming") Boolean incoming,
                                                     @Query("outgoing") Boolean outgoing,
                                                     @Query("offset") Integer offset,
                                                     @Query("limit") Integer limit,
                                                     @Query("createdFrom") String createdFrom,
                                                     @Query("createdTo") String createdTo,
                                                     @Query("transactionType") String transactionType,
                                                     @Query("contextEntityObjId") Integer contextEntityObjId,
                                                     @Query("contextEntityIdTridy") Integer contextEntityIdTridy,
                                                     @Query("version") Integer version);

    @GET("par/parties/{objId}/accounts/policyPrescriptions")
    Call<GwtXmlParPolicyPrescriptionList> getPartyPrescriptions(@Header("RestUid") String restUid,
                                                                @Path("objId") Integer objId,
                                                                @Query("version") Integer version);

    /**
     * Posts with no body declared and parses the reply as an account change list.
     */
    @POST("par/parties/{objId}/accounts/insuranceAccount/prescriptionsProcessing")
    Call<GwtXmlParAccountChangeList> prescriptionsProcessing(@Header("RestUid") String restUid,
                                                                @Path("objId") Integer objId);

    /**
     * Sends form fields, and a null Boolean field is omitted from the body. The fixed path ends in
     * the platform name.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("system/operator/mobileAppReviewRequest/android")
    Call<ResponseBody> addReviewRequest(@Header("RestUid") String restUid, @Field("activity") String activity, @Field("finished") Boolean isSchedule);

    /**
     * offset and limit are primitives, so both always appear in the URL, even when they are zero.
     */
    @GET("system/operator/mobileAppReviewRequest/android")
    Call<GwtXmlMobileAppReviewRequestList> getReviewRequests(@Header("RestUid") String restUid, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Each confParams method reads one named setting, fixed in its path, into a ResponseCode. A
     * new setting needs a new method.
     */
    @GET("system/confParams/WEB.PARMobileAppReviewRequestPeriod")
    Call<ResponseCode> getReviewPeriod(@Header("RestUid") String restUid);

    @GET("system/confParams/WEB.PARMobileAppReviewRequestWSMaxDurationCall")
    Call<ResponseCode> getMaxWSDuration(@Header("RestUid") String restUid);

    @GET("system/confParams/WEB.PARMobileAppReviewRequestOdometerReadingsWSMaxDurationCall")
    Call<ResponseCode> getMaxKmWSDuration(@Header("RestUid") String restUid);

    @GET("system/confParams/WEB.PARMobileAppReviewRequestTransferRequestDuration")
    Call<ResponseCode> getMaxTransferDuration(@Header("RestUid") String restUid);

    @GET("system/confParams/WEB.PARMobileAppReviewRequestOdometerReadingsDuration")
    Call<ResponseCode> getMaxKmDuration(@Header("RestUid") String restUid);

    @GET("system/confParams/WEB.PARMobileAppReviewRequestPolicyViewUserLogin")
    Call<ResponseCode> getMinLoginCount(@Header("RestUid") String restUid);

    @GET("system/confParams/WEB.PARMobileAppReviewRequestPolicyViewValidPolicyDuration")
    Call<ResponseCode> getMinPolicyDuration(@Header("RestUid") String restUid);

    @GET("system/confParams/WEB.MinOnlinePaymentAmount")
    Call<ResponseCode> getMinOnlinePaymentAmount(@Header("RestUid") String restUid);

    @GET("system/confParams/WEB.ThePayReturnURL")
    Call<ResponseCode> getThePayReturnURL(@Header("RestUid") String restUid);

    /**
     * The authorized-action calls share the actionId path value, which ties reading the auth way,
     * sending a token and checking it to the same action.
     */
    @GET("portal/authorizedActions/{actionId}/authWay")
    Call<GwtXmlPortalAuthorizationWay> getAuthorizationWay(@Header("RestUid") String restUid, @Path("actionId") String actionId);

    @POST("portal/authorizedActions/{actionId}/checkAuthToken")
    Call<ResponseBody> checkAuthToken(@Header("RestUid") String restUid, @Path("actionId") String actionId, @Body GwtXmlPortalAuthorizationToken token);

    @POST("portal/authorizedActions/{actionId}/sendAuthToken")
    Call<ResponseBody> sendAuthToken(@Header("RestUid") String restUid, @Path("actionId") String actionId, @Body GwtXmlParamStringList params);

    /**
     * Saves party data under an action id, sending a GwtXmlParPartyAuth body and receiving the
     * updated GwtXmlParParty.
     */
    @POST("par/parties/save/{actionId}")
    Call<GwtXmlParParty> saveAction(@Header("RestUid") String restUid, @Path("actionId") String actionId, @Body GwtXmlParPartyAuth partyAuth);

    @GET("system/confParams/WEB.KUKRemindersRefreshPeriodInMinutes")
    Call<ResponseCode> getRemindersRefresh(@Header("RestUid") String restUid);

    @GET("system/confParams/WEB.KUKAsistanceRefreshPeriodInMinutes")
    Call<ResponseCode> getAssistanceRefresh(@Header("RestUid") String restUid);

    @GET("system/confParams/WEB.KUKAsistanceAgeOfDisplayedCaseInHours")
    Call<ResponseCode> getAssistanceAge(@Header("RestUid") String restUid);

    /**
     * Reads one case by its int id, the same GwtXmlParGACase type that sendGlobalAssistanceCase
     * returns.
     */
    @GET("par/globalAssistanceCases/{gacObjId}")
    Call<GwtXmlParGACase> getAssistanceCase(@Header("RestUid") String restUid, @Path("gacObjId") int gacObjId);

    /**
     * The states list expands into repeated state parameters, as in getPolicies. This path carries
     * no par/ prefix.
     */
    @GET("assistanceCases")
    Call<GwtXmlBtList> getAssistanceCases(@Header("RestUid") String restUid,
                                          @Query("state")List<String> states);

    @POST("par/globalAssistanceCases")
    Call<GwtXmlParGACase> sendGlobalAssistanceCase(@Header("RestUid") String restUid, @Body GwtXmlParGACaseRequest gwtXmlParGACaseRequest);

    @GET("par/policies/{policyId}/payments/report")
    Call<GwtXmlParPolicyPaymentsReportList> getPaymentsReport(@Header("RestUid") String restUid, @Path("policyId") String policyId);

    @GET("par/policies/{policyId}/payments/bonuses")
    Call<GwtXmlParAccountChangeList> getPaymentsBonuses(@Header("RestUid") String restUid, @Path("policyId") String policyId);

    @GET("par/policies/{policyId}/insuranceTerms")
    Call<ResponseInsuranceTerms> getInsuranceTerms(@Header("RestUid") String restUid, @Path("policyId") String policyId);

    @GET("par/policies/{policyId}/vehicleInspections")
    Call<GwtXmlVehicleInspectionList> getVehicleInspections(@Header("RestUid") String restUid, @Path("policyId") String policyId);

    /**
     * Needs both the policy id and an inspection objId. The inspection id can come from
     * getVehicleInspections.
     */
    @GET("par/policies/{policyId}/vehicleInspections/{objId}/documents")
    Call<GwtXmlDocumentList> getVehicleInspectionDocuments(@Header("RestUid") String restUid, @Path("policyId") String policyId, @Path("objId") Integer objId);

    @GET("par/codelists/5146/entries")
    Call<GwtXmlCodelistEntries> getProducts(@Header("RestUid") String restUid);

    /**
     * Returns the cancel types whose ids fill the cancelId segment of sendCancelRequest.
     */
    @GET("par/policies/{policyId}/cancelTypes")
    Call<GwtXmlParCancelTypeList> getCancelTypes(@Header("RestUid") String restUid, @Path("policyId") String policyId);

    @GET("par/codelists/5188/entries")
    Call<GwtXmlCodelistEntries> getCancelReasons(@Header("RestUid") String restUid);

    @GET("par/codelists/5189/entries")
    Call<GwtXmlCodelistEntries> getEmploymentTypes(@Header("RestUid") String restUid);

    @GET("par/codelists/5148/entries")
    Call<GwtXmlCodelistEntries> getOccupations(@Header("RestUid") String restUid);

    /**
     * This method and sendCancelRequestSTR post to the same path and differ only in the body type
     * the converter serializes.
     */
    @POST("par/policies/{policyId}/cancelTypes/{cancelId}/request")
    Call<GwtXmlParCancelRequest> sendCancelRequest(@Header("RestUid") String restUid, @Path("policyId") String policyId, @Path("cancelId") String cancelId, @Body GwtXmlParCancelRequest request);

    @POST("par/policies/{policyId}/cancelTypes/{cancelId}/request")
    Call<GwtXmlParCancelRequest> sendCancelRequestSTR(@Header("RestUid") String restUid, @Path("policyId") String policyId, @Path("cancelId") String cancelId, @Body GwtXmlParCancelRequestSTR request);

    /**
     * The process segment is fixed in the path. Only the policy id and the session header vary.
     */
    @POST("policies/{policyId}/processes/VNS_0631")
    Call<ResponseBody> cancelOffer(@Header("RestUid") String restUid, @Path("policyId") String policyId);

    /**
     * Accepting needs an authorization token body, while rejectCancelRequest sends none.
     */
    @POST("par/policies/{policyId}/cancelRequests/{requestId}/actions/accept")
    Call<ResponseBody> acceptCancelRequest(@Header("RestUid") String restUid, @Path("policyId") String policyId, @Path("requestId") int requestId, @Body GwtXmlPortalAuthorizationToken auth);

    @POST("par/policies/{policyId}/cancelRequests/{requestId}/actions/reject")
    Call<ResponseBody> rejectCancelRequest(@Header("RestUid") String restUid, @Path("policyId") String policyId, @Path("requestId") int requestId);

    /**
     * The parameter named token fills the RestUid header. The phone number goes out as a query on
     * a PUT with no body, and verifyNewPhoneToken later sends the same number with the received
     * code as form fields.
     */
    @PUT("par/parties/checkNewPhone/sendToken")
    Call<ResponseCode> sendNewPhoneToken(@Header("RestUid") String token, @Query("phone") String phone);

    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("par/parties/checkNewPhone/verifyToken")
    Call<ResponseCode> verifyNewPhoneToken(@Header("RestUid") String token, @Field("phone") String phone, @Field("code") String code);

    /**
     * Works like the phone pair: a PUT with the email as a query, then verifyNewEmailToken posts
     * the email and code as form fields.
     */
    @PUT("par/parties/checkNewEmail/sendToken")
    Call<ResponseCode> sendNewEmailToken(@Header("RestUid") String token, @Query("email") String email);

    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("par/parties/checkNewEmail/verifyToken")
    Call<ResponseCode> verifyNewEmailToken(@Header("RestUid") String token, @Field("email") String email, @Field("code") String code);

    /**
     * Declares no header, so the server time can be read before login.
     */
    @GET("currentTime")
    Call<ResponseCurrentTime> currentTime();

    /**
     * The par/operators/party calls all take the same GwtXmlCreateOperator body and send no
     * session header, so one object can be filled in and passed through each step. checkAddress is
     * the only one of them sent as a POST.
     */
    @PUT("par/operators/party/sendEmailAuthToken")
    Call<ResponseCode> sendEmailAuthToken(@Body GwtXmlCreateOperator operator);

    @PUT("par/operators/party/sendSmsAuthToken")
    Call<ResponseCode> sendSmsAuthToken(@Body GwtXmlCreateOperator operator);

    @PUT("par/operators/party/checkEmailAuthToken")
    Call<ResponseCode> checkEmailAuthToken(@Body GwtXmlCreateOperator operator);

    @PUT("par/operators/party/checkSmsAuthToken")
    Call<ResponseCode> checkSmsAuthToken(@Body GwtXmlCreateOperator operator);

    @PUT("par/operators/party/create")
    Call<ResponseCode> create(@Body GwtXmlCreateOperator operator);

    @PUT("par/operators/party/checkNamePhone")
    Call<ResponseCode> checkNamePhone(@Body GwtXmlCreateOperator operator);

    @PUT("par/operators/party/checkId")
    Call<ResponseCode> checkId(@Body GwtXmlCreateOperator operator);

    @POST("par/operators/party/checkAddress")
    Call<ResponseCode> checkAddress(@Body GwtXmlCreateOperator operator);

    /**
     * Sends both values as query parameters on a PUT with no declared body or session header.
     */
    @PUT("par/operators/lostLogin")
    Call<ResponseCode> lostLogin(@Query("email") String email, @Query("id") String idNumber);

    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("par/operators/lostPassword")
    Call<ResponseBody> lostPassword(@Field("email") String email);

    @POST("portal/passwordChange")
    Call<ResponseCode> passwordChange(@Header("RestUid") String token, @Body RequestPasswordChange request);

    @POST("par/operators/operator/changeLoginName")
    Call<ResponseCode> changeLoginName(@Header("RestUid") String token, @Body GwtXmlParOperatorLoginNameAuth login);

    /**
     * Sends a single form field named kind and returns the resulting auth infos.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("system/operator/authInfos")
    Call<ResponseAuthInfos> createAuthInfos(@Header("RestUid") String uuid, @Field("kind") String idWebuzivatel);

    @DELETE("system/operator/authInfos/{objId}")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    Call<ResponseAuthInfos> operatorAuthInfosDelete(@Header("RestUid") String token, @Path("objId") int objId);

    @GET("system/operator/authInfos/current")
    Call<ResponseAuthInfos> getOperatorAuthInfosCurrent(@Header("RestUid") String token);

    /**
     * This path is codeLists rather than par/codelists. All three queries are marked encoded, so
     * Retrofit sends them as given, and the caller must percent-encode reserved characters itself.
     */
    @GET("codeLists/126/entries")
    Call<GwtXmlCodelistEntries> getBank(@Header("RestUid") String token, @Query(value="fields", encoded = true) String fields, @Query(value="S_KOD", encoded = true) String idObjecountBank, @Query(value="S_STAT", encoded = true) String country);

    /**
     * partyObjId is a primitive int, so it is always sent.
     */
    @GET("operators")
    Call<GwtXmlOperatorInfoList> getOperators(@Header("RestUid") String token, @Query("partyObjId") int idParty);

    /**
     * createdFrom, createdTo and sortBy are marked encoded and go out unescaped. A timestamp with
     * a '+' offset must be percent-encoded by the caller, or a form-decoding server would read it
     * as a space. sortBy repeats once per list element.
     */
    @GET("par/messages")
    Call<GwtXmlWofMessageList> getMessages(@Header("RestUid") String token,
                                           @Query("incoming") Boolean incoming,
                                           @Query("outgoing") Boolean outgoing,
                                           @Query("limit") Integer limit,
                                           @Query("offset") Integer offset,
                                           @Query(value="createdFrom", encoded = true) String createdFrom,
                                           @Query(value="createdTo", encoded = true) String createdTo,
                                           @Query("definition") String definition,
                                           @Query("state") String state,
                                           @Query(value="sortBy", encoded = true) List<String> sortBy);

    /**
     * Adds optional policy filters to the first overload. As with the other boxed values, null
     * leaves a filter out.
     */
    @GET("par/messages")
    Call<GwtXmlWofMessageList> getMessages(@Header("RestUid") String token,
                                           @Query("incoming") Boolean incoming,
                                           @Query("outgoing") Boolean outgoing,
                                           @Query("limit") Integer limit,
                                           @Query("offset") Integer offset,
                                           @Query(value="createdFrom", encoded = true) String createdFrom,
                                           @Query(value="createdTo", encoded = true) String createdTo,
                                           @Query("definition") String definition,
                                           @Query("state") String state,
                                           @Query(value="sortBy", encoded = true) List<String> sortBy,
                                           @Query("policy") Boolean isPolicyMsg,
                                           @Query("policyId") String policyId,
                                           @Query("policyStatus") String status);

    @GET("par/policies/{policyId}/odometerReadings")
    Call<GwtXmlOdometerReadingList> getOdometerReadings(@Header("RestUid") String token, @Path("policyId") String policyId);

    /**
     * Declares no session header. checkOnly and detailed are primitives, so both are always sent,
     * for example checkOnly=false&detailed=false.
     */
    @POST("par/odometerState")
    Call<GwtXmlParOdometerStateResponse> sendKm(@Body RequestKmSend documents, @Query("checkOnly") boolean checkOnly, @Query("detailed") boolean detailed);

    /**
     * Like sendKm, sends no session header, and checkOnly is always present in the URL.
     */
    @POST("par/vehicleInspection")
    Call<ResponseCode> sendCar(@Body RequestCarSend documents, @Query("checkOnly") boolean checkOnly);

    @GET("par/policies/{policyId}/odometerReadings/{objId}/documents")
    Call<GwtXmlDocumentList> getOdometerReadingsDocuments(@Header("RestUid") String token, @Path("policyId") String policyId, @Path("objId") Integer objId);

    /**
     * Takes an int policyObjId, unlike the par/policies methods, which take a string policyId.
     */
    @GET("portal/myPolicies/{policyObjId}/documents")
    Call<GwtXmlDocumentList> getPolicyDocumentsUnauth(@Header("Authorization") String token, @Path("policyObjId") int policyObjId);

    @GET("portal/myPolicies/{policyObjId}/documents")
    Call<GwtXmlDocumentList> getPolicyDocuments(@Header("RestUid") String token, @Path("policyObjId") int policyObjId);

    /**
     * Posts a document list to the same path that getPolicyDocuments reads.
     */
    @POST("portal/myPolicies/{policyObjId}/documents")
    Call<ResponseBody> addPolicyDocuments(@Header("RestUid") String token, @Path("policyObjId") int policyObjId, @Body GwtXmlDocumentList documents);

    @GET("par/accounts/myPolicyPrescriptions")
    Call<GwtXmlParPolicyPrescriptionList> getMyPolicyPrescriptions(@Header("RestUid") String token);

    @GET("par/policies/{policyId}/prescriptions")
    Call<GwtXmlParPolicyPrescriptionList> getPolicyPrescriptions(@Header("RestUid") String token, @Path("policyId") String policyId);

    /**
     * The task id is a String here, while getQuestion takes an int for the same portal/myTasks
     * path.
     */
    @GET("portal/myTasks/{objId}/documents")
    Call<GwtXmlDocumentList> getTaskDocuments(@Header("RestUid") String token, @Path("objId") String taskObjId);

    @GET("workflow/messages/{objId}/documents")
    Call<GwtXmlDocumentList> getMessageDocuments(@Header("RestUid") String token, @Path("objId") int objectIdentifier);

    /**
     * Sends the new state in a query parameter named stav on a PUT with no body.
     */
    @PUT("workflow/messages/{objId}/state")
    Call<ResponseBody> setMessageState(@Header("RestUid") String token, @Path("objId") int objectIdentifier, @Query("stav") String state);

    /**
     * currentState expands into repeated parameters, and each null boxed filter is omitted.
     */
    @GET("par/questions")
    Call<GwtXmlTaskList> getQuestions(@Header("RestUid") String token,
                                      @Query("limit") Integer limit,
                                      @Query("offset") Integer offset,
                                      @Query("unread") Boolean unread,
                                      @Query("definition") String definition,
                                      @Query("currentState") List<String> currentState);

    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @POST("par/questions/{objId}/read")
    Call<ResponseBody> setQuestionReaded(@Header("RestUid") String token, @Path("objId") int objId);

    @GET("portal/myTasks/{objId}")
    Call<GwtXmlTask> getQuestion(@Header("RestUid") String token, @Path("objId") int objId);

    @POST("portal/myTasks/insuranceRequest")
    Call<GwtXmlTask> insuranceRequest(@Header("RestUid") String token, @Body RequestInsurance requestNewTask);

    @POST("portal/myTasks")
    Call<GwtXmlTask> sendNewTask(@Header("RestUid") String token, @Body RequestNewTask requestNewTask);

    /**
     * Posts to one existing task, addressed by its int id, and returns the updated task.
     */
    @POST("portal/myTasks/{taskObjId}")
    Call<GwtXmlTask> sendToTask(@Header("RestUid") String token, @Path("taskObjId") int taskObjId, @Body RequestSendToTask requestSendToTask);

    /**
     * Declares no header, so it can run without a session.
     */
    @GET("portal/taskTypesForAllEntities")
    Call<GwtXmlCodelistEntries> taskTypesForAllEntities();

    @GET("par/codelists/25/entries")
    Call<GwtXmlCodelistEntries> getRiskDescriptions(@Header("RestUid") String token);

    @GET("documentsArchive")
    Call<GwtXmlDocumentList> getDocumentsArchive(@Header("RestUid") String token, @Query("documentId") String id);

    /**
     * Both ids are primitives, and the file is returned as fully buffered raw bytes.
     */
    @GET("documentsArchive/document/{documentObjId}/files/{serialNumber}")
    Call<ResponseBody> getDocumentsArchiveFile(@Header("RestUid") String token,
                                       @Path("documentObjId") int documentObjId,
                                       @Path("serialNumber") int serialNumber);

    /**
     * The avatar GET, POST and DELETE share one path. A null size omits that query.
     */
    @GET("par/policies/{policyId}/avatar")
    Call<ResponseBody> getPolicyAvatar(@Header("RestUid") String token,
                                       @Path("policyId") String policyId,
                                       @Query("size") String size);

    /**
     * The single unnamed part must carry its own form-data name, as in sendDocuments.
     */
    @Multipart
    @POST("par/policies/{policyId}/avatar")
    Call<ResponseBody> setPolicyAvatar(@Header("RestUid") String token,
                                       @Path("policyId") String policyId,
                                       @Part MultipartBody.Part exampleImage);

    @DELETE("par/policies/{policyId}/avatar")
    Call<ResponseBody> deletePolicyAvatar(@Header("RestUid") String token,
                                       @Path("policyId") String policyId);

    /**
     * The tracker calls declare no session header. deleteUploadTracker removes a tracker by the id
     * in its path.
     */
    @GET("system/documents/uploadTracker")
    Call<Code> getUploadTracker();

    @DELETE("system/documents/uploadTracker/{trackerId}")
    Call<ResponseBody> deleteUploadTracker(@Path("trackerId") String trackerId);

    @GET("par/codelists/5163/entries")
    Call<GwtXmlCodelistEntries> getPropertyMaterials(@Header("RestUid") String token);

    @GET("par/codelists/5155/entries")
    Call<GwtXmlCodelistEntries> getPropertyTypes(@Header("RestUid") String token);

    @GET("par/codelists/5158/entries")
    Call<GwtXmlCodelistEntries> getPropertyUses(@Header("RestUid") String token);

    @GET("par/codelists/5156/entries")
    Call<GwtXmlCodelistEntries> getPropertyOwnerships(@Header("RestUid") String token);

    @GET("par/codelists/5165/entries")
    Call<GwtXmlCodelistEntries> getPropertySecurities(@Header("RestUid") String token);

    @GET("par/codelists/5192/entries")
    Call<GwtXmlCodelistEntries> getPropertyHouseTypes(@Header("RestUid") String token);

    @GET("par/codelists/5227/entries")
    Call<GwtXmlCodelistEntries> getPropertyAges(@Header("RestUid") String token);

    @GET("par/codelists/697/entries")
    Call<GwtXmlCodelistEntries> getNGOs(@Header("RestUid") String token);

    /**
     * The kod segment takes an entry code from the getNGOs list, and the reply is that entry's
     * bank account.
     */
    @GET("par/codelists/697/entries/{kod}/bankAccount")
    Call<GwtXmlBankAccount> getNGOBankAccount(@Header("RestUid") String token, @Path("kod") String ngo);

    @GET("par/codelists/5134/entries")
    Call<GwtXmlCodelistEntries> getRisks(@Header("RestUid") String token);

    @GET("par/codelists/82/entries")
    Call<GwtXmlCodelistEntries> getCarUse(@Header("RestUid") String token);

    /**
     * This method and transferRequest post to the same path. Only the body type handed to the
     * converter differs.
     */
    @POST("par/accounts/myInsuranceAccount/changes")
    Call<ResponseBody> proposalPayAccRequest(@Header("RestUid") String token, @Body ProposalPayAccRequest proposalPayAccRequest);

    @POST("par/accounts/myInsuranceAccount/changes")
    Call<ResponseBody> transferRequest(@Header("RestUid") String token, @Body TransferRequest proposalPayAccRequest);

    @GET("par/codelists/5226/entries")
    Call<GwtXmlCodelistEntries> getReminderIcons(@Header("RestUid") String token);

    @GET("system/operator/reminders/{rObjId}")
    Call<GwtXmlReminder> getReminder(@Header("RestUid") String token, @Path("rObjId") int rObjId);

    @GET("system/operator/reminders")
    Call<GwtXmlReminderList> getReminders(@Header("RestUid") String token);

    /**
     * Sends a PUT with no body, addressing the reminder only by its id.
     */
    @PUT("system/operator/reminders/{rObjId}")
    Call<ResponseBody> saveReminder(@Header("RestUid") String token, @Path("rObjId") int rObjId);

    @POST("system/operator/reminders/{rObjId}/accomplished")
    Call<ResponseBody> setReminderAccomplished(@Header("RestUid") String token, @Path("rObjId") int rObjId, @Body GwtXmlReminder gwtXmlReminder);

    /**
     * Creates a reminder through a PUT on the collection path and returns the stored reminder. The
     * parameter named Header fills the RestUid header.
     */
    @PUT("system/operator/reminders")
    Call<GwtXmlReminder> sendReminder(@Header("RestUid") String Header, @Body GwtXmlReminder reminder);

    @DELETE("system/operator/reminders/{rObjId}")
    Call<ResponseBody> deleteReminder(@Header("RestUid") String Header, @Path("rObjId") int idReminder);

    /**
     * area is a query string, and passing null drops it.
     */
    @GET("system/reminders/templates")
    Call<GwtXmlReminderList> getReminderTemplates(@Header("RestUid") String token, @Query("area") String obligationType);

    /**
     * api is a primitive int and always sent. No header is declared.
     */
    @GET("par/android/version")
    Call<ResponseCode> getVersionCode(@Query("api")int api);

    /**
     * The captcha calls share the handle path value, which ties the image fetch and the
     * verification to the same challenge.
     */
    @POST("system/captcha/createToken")
    Call<ResponseCode> createCaptcha(@Header("RestUid") String token);

    @POST("system/captcha/verifyToken/{handle}")
    Call<ResponseCode> captchaVerify(@Header("RestUid") String token, @Path("handle") String handle, @Query("token") String captchaToken);

    @GET("system/captcha/{handle}")
    Call<ResponseBody> getCaptchaImage(@Header("RestUid") String token, @Path("handle") String handle);

    /**
     * POST sets the flag and GET reads it on the same path. Both replies are raw bodies.
     */
    @POST("policies/{policyId}/flags/{flagId}")
    Call<ResponseBody> setPolicyFlag(@Header("RestUid") String token, @Path("policyId") String policyId, @Path("flagId") String flagId);

    @GET("policies/{policyId}/flags/{flagId}")
    Call<ResponseBody> getPolicyFlag(@Header("RestUid") String token, @Path("policyId") String policyId, @Path("flagId") String flagId);

    /**
     * Checks a login with no session header, sending the login as a query value that Retrofit
     * percent-encodes.
     */
    @GET("kuk/invitations/isLoginValid")
    Call<ResponseBody> isLoginValid(@Query("login") String login);

    /**
     * The Unauth reads below send their credential in Authorization, and each mirrors a RestUid
     * method on the same path.
     */
    @GET("system/operator/di/OFFLINE_DOC_INDEX")
    Call<GwtXmlStringList> getOfflineDocIndexUnauth(@Header("Authorization") String token);

    @GET("system/operator")
    Call<GwtXmlOperator> getOperatorUnauth(@Header("Authorization") String token);

    @GET("system/operator")
    Call<GwtXmlOperator> getOperator(@Header("RestUid") String token);

    @GET("system/operator/reminders")
    Call<GwtXmlReminderList> getRemindersUnauth(@Header("Authorization") String token);

    /**
     * The path is marked encoded, so slashes survive. For example, "a/b" requests a/b/documents.
     */
    @GET("{url}/documents")
    Call<GwtXmlDocumentList> getDocuments(@Header("RestUid") String token, @Path(value="url", encoded=true) String url);

    /**
     * Sends the change type as a form field and returns the created GwtXmlParPolicyChange.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("par/policies/{policyId}/changes")
    Call<GwtXmlParPolicyChange> createPolicyChange(@Header("RestUid") String token, @Path("policyId") String idPolicy, @Field("type") String type);

    /**
     * A null Boolean or String field is left out of the form body, since Retrofit skips null form
     * values.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("par/policies/{policyId}/changes/licensePlateTechnicalCertificateNumber")
    Call<GwtXmlParPolicyChange> createSPZChange(@Header("RestUid") String token, @Path("policyId") String idPolicy, @Field("licensePlate") String licensePlate, @Field("shouldBeAcceptedByClient") Boolean shouldBeAcceptedByClient, @Field("technicalCertificateNumber") String technicalCertificateNumber);

    /**
     * This method and getPhoneValid hit the same path with different response types. This one
     * sends no session header.
     */
    @GET("parties/phone/{phoneNumber}")
    Call<GwtXmlContactPointPhone> isPhoneValid(@Path("phoneNumber") String phoneNumber);

    @GET("parties/phone/{phone}")
    Call<PhoneResponse> getPhoneValid(@Header("RestUid") String token, @Path("phone") String phone);

    /**
     * Sends only the email as a query parameter, with no session header or body.
     */
    @GET("par/operators/party/hashEmailAuthToken")
    Call<ResponseCode> hashEmailAuthToken(@Query("email") String email);

}
