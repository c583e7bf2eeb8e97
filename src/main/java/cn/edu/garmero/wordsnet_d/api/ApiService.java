/*
 * Declares the server endpoints as Retrofit methods. Each annotation names a path under the base
 * URL; @Query and @QueryMap values go into the URL, and @Field, @FieldMap and @Part values go into
 * a form or multipart body. Observable methods send their request when subscribed, once per
 * subscription, while Call methods are run by the caller through execute or enqueue. Typed returns
 * are decoded by the converter the Retrofit instance is built with. Many endpoints take the user's
 * token, and a few take a user or student id instead.
 */
package cn.edu.garmero.wordsnet_d.api;

import java.util.List;
import java.util.Map;

import cn.edu.garmero.wordsnet_d.bean.CouponBean;
import cn.edu.garmero.wordsnet_d.bean.DeviceToken;
import cn.edu.garmero.wordsnet_d.bean.Note;
import cn.edu.garmero.wordsnet_d.bean.VipCommodityDetail;
import cn.edu.garmero.wordsnet_d.bean.VipFreeInfo;
import cn.edu.garmero.wordsnet_d.bean.ZMMessage;
import cn.edu.garmero.wordsnet_d.bean.ZMStory;
import cn.edu.garmero.wordsnet_d.bean.json.BalanceBean;
import cn.edu.garmero.wordsnet_d.bean.json.BaseApi;
import cn.edu.garmero.wordsnet_d.bean.json.CustomBookList;
import cn.edu.garmero.wordsnet_d.bean.json.GetPunch;
import cn.edu.garmero.wordsnet_d.bean.json.GivePraiseBean;
import cn.edu.garmero.wordsnet_d.bean.json.GivePraiseResultBean;
import cn.edu.garmero.wordsnet_d.bean.json.HotTag;
import cn.edu.garmero.wordsnet_d.bean.json.InviteInfo;
import cn.edu.garmero.wordsnet_d.bean.json.MySmallClassInfo;
import cn.edu.garmero.wordsnet_d.bean.json.Order;
import cn.edu.garmero.wordsnet_d.bean.json.ProductList;
import cn.edu.garmero.wordsnet_d.bean.json.PunchRewardStatusBean;
import cn.edu.garmero.wordsnet_d.bean.json.PunchSupplementCardBean;
import cn.edu.garmero.wordsnet_d.bean.json.UserPunchCourseBean;
import cn.edu.garmero.wordsnet_d.bean.json.RanksData;
import cn.edu.garmero.wordsnet_d.bean.json.RanksSchoolData;
import cn.edu.garmero.wordsnet_d.bean.json.RecordResult;
import cn.edu.garmero.wordsnet_d.bean.json.SchoolList;
import cn.edu.garmero.wordsnet_d.bean.json.SimpleBean;
import cn.edu.garmero.wordsnet_d.bean.json.UserBookAuthority;
import cn.edu.garmero.wordsnet_d.bean.json.UserBought;
import cn.edu.garmero.wordsnet_d.bean.json.WordSyncBean;
import cn.edu.garmero.wordsnet_d.bean.word.Mnemonic;
import cn.edu.garmero.wordsnet_d.bean.json.EssayDetailBean;
import cn.edu.garmero.wordsnet_d.util.EssayConfig;
import cn.edu.garmero.wordsnet_d.util.UserConfigUtil;
import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The app server's HTTP API, relative to the base URL set in ApiManager. Reads are GET with query
 * parameters and writes are form POSTs; the user token goes as parameter "t". Methods typed
 * {@code Observable<String>} hand the raw JSON body to callers that parse it themselves.
 */
public interface ApiService {

    /* ---------------- account / profile ---------------- */

    @FormUrlEncoded
    @POST("user/register")
    Observable<String> register(@FieldMap Map<String, String> params);

    /**
     * Keyed by the user id rather than a token; the old and new passwords go as form fields in the
     * body.
     */
    @FormUrlEncoded
    @POST("user/password")
    Observable<String> modifyPassword(@Field("id") String id, @Field("old") String oldPassword, @Field("new") String newPassword);

    /**
     * Every map entry becomes a query parameter, so the caller picks the names; Retrofit throws
     * when a key or value in the map is null.
     */
    @GET("user/info")
    Observable<String> getUserInfo(@QueryMap Map<String, String> params);

    @GET("user/profile")
    Observable<String> getUserProfile(@Query("t") String token);

    /**
     * Form fields are written in parameter order, so the token comes last here but first in
     * updateSign and updateGender.
     */
    @FormUrlEncoded
    @POST("user/nickname")
    Observable<SimpleBean> updateNickName(@Field("nickname") String nickname, @Field("t") String token);

    @FormUrlEncoded
    @POST("user/sign")
    Observable<SimpleBean> updateSign(@Field("t") String token, @Field("sign") String sign);

    /**
     * gender goes as its decimal text in the form.
     */
    @FormUrlEncoded
    @POST("user/gender")
    Observable<SimpleBean> updateGender(@Field("t") String token, @Field("gender") int gender);

    /**
     * The three avatar uploads post to the same user/avatar path and differ only in the second
     * part's name: uid here, key in the other two. Each returns a Call, so the caller runs the
     * request itself.
     */
    @Multipart
    @POST("user/avatar")
    Call<ResponseBody> uploadAvatarFile(@Part MultipartBody.Part file, @Part("uid") RequestBody uid);

    @Multipart
    @POST("user/avatar")
    Call<ResponseBody> uploadAvatar(@Part MultipartBody.Part avatar, @Part("key") RequestBody key);

    @Multipart
    @POST("user/avatar")
    Call<ResponseBody> uploadHeadPortrait(@Part MultipartBody.Part file, @Part("key") RequestBody name);

    /**
     * bindTel sends token, number and code; rebindTel below also sends the old number.
     */
    @FormUrlEncoded
    @POST("user/tel/bind")
    Observable<String> bindTel(@Field("t") String token, @Field("tel") String tel, @Field("code") String code);

    @FormUrlEncoded
    @POST("user/tel/rebind")
    Observable<SimpleBean> rebindTel(@Field("t") String token, @Field("oldTel") String oldTel, @Field("tel") String tel, @Field("code") String code);

    /**
     * Here and in sendTelVerifyCode the token goes in a field named token, not t.
     */
    @FormUrlEncoded
    @POST("code/tel")
    Observable<SimpleBean> sendTelCode(@Field("token") String token, @Field("type") String type);

    @FormUrlEncoded
    @POST("code/tel/verify")
    Observable<SimpleBean> sendTelVerifyCode(@Field("token") String token);

    @FormUrlEncoded
    @POST("code/email")
    Observable<SimpleBean> sendEmailCode(@Field("email") String email);

    /**
     * login and loginByTel take their whole form from the map, so the caller supplies the field
     * names.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<String> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/login/tel")
    Observable<String> loginByTel(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("code/verify")
    Observable<SimpleBean> verifyCode(@Field("email") String email, @Field("code") String code);

    /**
     * Keyed by loginId and the code, with no token.
     */
    @FormUrlEncoded
    @POST("user/password/reset")
    Observable<String> resetPassword(@Field("loginId") String loginId, @Field("code") String code, @Field("password") String password);

    /**
     * Posts only the token to user/cancel.
     */
    @FormUrlEncoded
    @POST("user/cancel")
    Observable<SimpleBean> deleteItem(@Field("t") String token);

    /**
     * GET and POST share user/config: the GET reads the whole config inside a BaseApi wrapper, and
     * the POST writes one key and value per request.
     */
    @GET("user/config")
    Observable<BaseApi<UserConfigUtil.UserConfig>> getUserConfig(@Query("t") String token);

    @FormUrlEncoded
    @POST("user/config")
    Observable<String> saveConfig(@Field("t") String token, @Field("key") String key, @Field("value") String value);

    @FormUrlEncoded
    @POST("user/setting")
    Observable<SimpleBean> updateSetting(@Field("t") String token, @Field("setting") int setting);

    @GET("user/group")
    Observable<BaseApi<Integer>> getGroupId(@Query("t") String token);

    /**
     * registerDeviceToken posts, and getDeviceToken queries, the same pair of user token and
     * deviceToken.
     */
    @FormUrlEncoded
    @POST("device/register")
    Observable<BaseApi<DeviceToken>> registerDeviceToken(@Field("t") String token, @Field("deviceToken") String deviceToken);

    @GET("device/token")
    Observable<BaseApi<DeviceToken>> getDeviceToken(@Query("t") String token, @Query("deviceToken") String deviceToken);

    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    /* ---------------- sync / stats ---------------- */

    @GET("time")
    Observable<String> getServerTime();

    /* ---------------- word camp ---------------- */

    @GET("camp/detail")
    Observable<BaseApi<cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampCourseDetail>> getCampCourseDetail(@Query("t") String token, @Query("courseId") int courseId);

    /**
     * The payload is typed Object, so no specific data class is decoded for these camp writes.
     */
    @FormUrlEncoded
    @POST("camp/status")
    Observable<BaseApi<Object>> updateCampCourseStatus(@Field("t") String token, @Field("courseId") int courseId, @Field("status") int status);

    /**
     * finish is written by Retrofit as the text true or false, and content goes as a single string
     * field.
     */
    @FormUrlEncoded
    @POST("camp/statistics")
    Observable<BaseApi<Object>> saveCampCourseStatistics(@Field("t") String token, @Field("courseId") int courseId, @Field("dateId") int dateId, @Field("content") String content, @Field("finish") boolean finish);

    @GET("camp/return-money")
    Observable<BaseApi<cn.edu.garmero.wordsnet_d.bean.GsonJavaBean.CampReturnMoney>> getCampReturnMoney(@Query("t") String token, @Query("courseId") int courseId);

    @FormUrlEncoded
    @POST("camp/refund")
    Observable<BaseApi<Object>> requestCampRefund(@Field("t") String token, @Field("courseId") int courseId);

    /**
     * Word and phrase sync both post a caller-built form and share the WordSyncBean reply type.
     */
    @FormUrlEncoded
    @POST("sync/word")
    Observable<WordSyncBean> postWordSync(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sync/phrase")
    Observable<WordSyncBean> postPhraseSync(@FieldMap Map<String, String> params);

    /**
     * All events travel in the one data field as a single string.
     */
    @FormUrlEncoded
    @POST("sync/click")
    Observable<SimpleBean> postClickEvents(@Field("t") String token, @Field("data") String data);

    @FormUrlEncoded
    @POST("sync/essay/logs")
    Observable<String> postEssayLogs(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sync/essay/config")
    Observable<BaseApi<EssayConfig>> postEssayConfig(@FieldMap Map<String, String> params);

    /**
     * GET and POST share sync/mnemonic: the GET sends only the token, and the POST sends only the
     * ids string.
     */
    @GET("sync/mnemonic")
    Observable<BaseApi<List<Mnemonic>>> fetchMnemonicSync(@Query("t") String token);

    @FormUrlEncoded
    @POST("sync/mnemonic")
    Observable<BaseApi<List<Mnemonic>>> postMnemonicIds(@Field("ids") String ids);

    @FormUrlEncoded
    @POST("stat/upload")
    Observable<BaseApi<String>> uploadStatData(@FieldMap Map<String, String> params);

    /**
     * exp is sent as an int before the token.
     */
    @FormUrlEncoded
    @POST("stat/experience")
    Observable<SimpleBean> uploadExperience(@Field("exp") int experience, @Field("t") String token);

    /* ---------------- word books / content ---------------- */

    @GET("book/detail")
    Observable<String> getWordBookDetail(@Query("bookId") int bookId, @Query("type") int type);

    @FormUrlEncoded
    @POST("book/update")
    Observable<SimpleBean> updateBook(@Field("t") String token, @Field("bookId") int bookId);

    /**
     * types goes as one string parameter, not as a repeated query key.
     */
    @GET("book/levels")
    Observable<String> getBookLevels(@Query("types") String types, @Query("t") String token);

    @GET("book/custom")
    Observable<CustomBookList> getCustomBooks(@Query("access") String access);

    /**
     * levels is one string as well, sent together with the token and an int version.
     */
    @GET("book/words")
    Observable<String> getWordList(@Query("levels") String levels, @Query("t") String token, @Query("version") int version);

    @GET("book/authority")
    Observable<BaseApi<UserBookAuthority>> getUserBookAuthority(@Query("t") String token, @Query("channel") String channel);

    /**
     * Keyed by an int studentId, with no token.
     */
    @GET("dybook/last")
    Observable<String> getLastDybookId(@Query("studentId") int studentId);

    @GET("resource/info")
    Observable<String> getResourceInfo(@Query("type") int type);

    @GET("app/version-support")
    Observable<String> getAndroidVersionSupport();

    /**
     * Retrofit URL-encodes sentence as a query value, so spaces and punctuation survive the trip.
     */
    @GET("voice")
    Observable<BaseApi<String>> getVoice(@Query("sentence") String sentence, @Query("voice") String voice);

    @FormUrlEncoded
    @POST("word/error")
    Observable<SimpleBean> reportWordError(@FieldMap Map<String, String> params);

    /**
     * The three note calls address a note by token and wordId alone; adding and deleting are two
     * POST paths.
     */
    @GET("note")
    Observable<BaseApi<Note>> getNote(@Query("t") String token, @Query("wordId") int wordId);

    @FormUrlEncoded
    @POST("note")
    Observable<SimpleBean> addNote(@Field("t") String token, @Field("wordId") int wordId, @Field("note") String note);

    @FormUrlEncoded
    @POST("note/delete")
    Observable<SimpleBean> deleteNote(@Field("t") String token, @Field("wordId") int wordId);

    @GET("ads")
    Observable<String> getAdByGroupIdAndAppId(@Query("groupId") int groupId, @Query("appId") int appId);

    @GET("find-page")
    Observable<String> findPageRequest(@Query("t") String token);

    /* ---------------- punch-in / popups ---------------- */

    @GET("punch")
    Observable<GetPunch> getPunch(@Query("t") String token);

    /**
     * GET and POST share the punch path: the POST sends time and date as given strings, plus an
     * int rewardType.
     */
    @FormUrlEncoded
    @POST("punch")
    Observable<String> punch(@Field("t") String token, @Field("time") String time, @Field("date") String date, @Field("rewardType") int rewardType);

    @GET("punch/reward-status")
    Observable<BaseApi<PunchRewardStatusBean>> getPunchRewardStatus(@Query("t") String token);

    @GET("punch/supplement-card")
    Observable<BaseApi<PunchSupplementCardBean>> getSupplementCard(@Query("t") String token);

    @FormUrlEncoded
    @POST("punch/reward")
    Observable<SimpleBean> rewardPunch(@Field("t") String token, @Field("date") String date, @Field("days") int days);

    /**
     * Sends no parameters.
     */
    @GET("punch/stats")
    Observable<String> getClockInStats();

    /**
     * current goes as true or false in the query.
     */
    @GET("punch/courses")
    Observable<BaseApi<List<UserPunchCourseBean>>> getPunchCourses(@Query("t") String token, @Query("current") boolean current);

    /**
     * givePraise posts four flags with the token; getGivePraise reads with the same token, type
     * and isAndroid.
     */
    @FormUrlEncoded
    @POST("praise")
    Observable<BaseApi<GivePraiseResultBean>> givePraise(@Field("t") String token, @Field("type") int type, @Field("isAndroid") boolean isAndroid,
                                                         @Field("popup") boolean popup, @Field("receive") boolean receive);

    @GET("praise")
    Observable<BaseApi<GivePraiseBean>> getGivePraise(@Query("t") String token, @Query("type") int type, @Query("isAndroid") boolean isAndroid);

    /**
     * All six values go into the query: platform as an int and channel as a string.
     */
    @GET("messages")
    Observable<BaseApi<List<ZMMessage>>> getPopupMessages(@Query("t") String token, @Query("level") int level, @Query("type") int type,
                                                          @Query("productId") int productId, @Query("platform") int platform, @Query("channel") String channel);

    /**
     * The message id is sent as a string.
     */
    @FormUrlEncoded
    @POST("messages/read")
    Observable<SimpleBean> markMessageRead(@Field("t") String token, @Field("id") String id, @Field("status") int status);

    @GET("coupons/popup")
    Observable<BaseApi<List<CouponBean>>> getCouponPopup(@Query("t") String token, @Query("type") int type, @Query("isAndroid") boolean isAndroid);

    @GET("translate-plan")
    Observable<String> getTranslatePlan(@Query("t") String token);

    @GET("story")
    Observable<BaseApi<ZMStory>> getStory(@Query("t") String token);

    /**
     * shareFrom and shareWay go over the wire as from and way, so search by the annotation value,
     * not the Java name.
     */
    @GET("share/info")
    Observable<String> getShareInfo(@Query("t") String token, @Query("from") int shareFrom, @Query("way") int shareWay);

    /**
     * levelId is sent under the query name level.
     */
    @GET("share/documents")
    Observable<String> getShareDocuments(@Query("from") int shareFrom, @Query("type") int type, @Query("level") int levelId,
                                         @Query("isAndroid") boolean isAndroid, @Query("version") int version);

    /* ---------------- VIP / purchase / wallet ---------------- */

    @FormUrlEncoded
    @POST("vip/info")
    Observable<String> getVipInfo(@FieldMap Map<String, String> params);

    /**
     * Sends no parameters.
     */
    @GET("vip/free")
    Observable<BaseApi<List<VipFreeInfo>>> getVipFreeInfo();

    @FormUrlEncoded
    @POST("vip/try")
    Observable<String> tryVip(@FieldMap Map<String, String> params);

    @GET("vip/commodities")
    Observable<String> getVipCommodities(@Query("isAndroid") boolean isAndroid, @Query("version") int version, @Query("level") int level);

    /**
     * Keyed by userId as a string instead of a token; openCommodity below does the same.
     */
    @GET("vip/commodity/products")
    Observable<BaseApi<List<VipCommodityDetail>>> getCommodityProducts(@Query("userId") String userId, @Query("commodityId") int commodityId,
                                                                       @Query("type") int type, @Query("isAndroid") boolean isAndroid);

    @FormUrlEncoded
    @POST("vip/commodity/open")
    Observable<SimpleBean> openCommodity(@Field("userId") String userId, @Field("type") int type);

    @GET("commodities")
    Observable<ProductList> getCommodityList();

    /**
     * productId is a string here, while the order calls below send it as an int.
     */
    @FormUrlEncoded
    @POST("product/buy")
    Observable<String> buyProduct(@Field("t") String token, @Field("productId") String productId, @Field("repurchase") boolean repurchase);

    @GET("user/bought")
    Observable<UserBought> getUserBought(@Query("t") String token);

    @GET("user/zmd")
    Observable<String> getZmd(@Query("t") String token);

    /**
     * createAliPayOrder is overloaded. This one takes a token, an int productId and a channel and
     * posts to order/alipay. The one below takes three ints and a channel and posts to
     * vip/order/alipay, so the argument types decide the endpoint.
     */
    @FormUrlEncoded
    @POST("order/alipay")
    Observable<String> createAliPayOrder(@Field("t") String token, @Field("productId") int productId, @Field("channel") String channel);

    /**
     * createWxOrder and createQqOrder follow the same token, productId and channel form.
     */
    @FormUrlEncoded
    @POST("order/wx")
    Observable<String> createWxOrder(@Field("t") String token, @Field("productId") int productId, @Field("channel") String channel);

    @FormUrlEncoded
    @POST("order/qq")
    Observable<String> createQqOrder(@Field("t") String token, @Field("productId") int productId, @Field("channel") String channel);

    @FormUrlEncoded
    @POST("vip/order/alipay")
    Observable<String> createAliPayOrder(@Field("userId") int userId, @Field("type") int type, @Field("channel") String channel, @Field("couponId") int couponId);

    /**
     * Keyed by userId like the VIP Alipay order, with couponId sent as an int field.
     */
    @FormUrlEncoded
    @POST("vip/order/wx")
    Observable<String> createWechatOrder(@Field("userId") int userId, @Field("type") int type, @Field("channel") String channel, @Field("couponId") int couponId);

    @GET("order")
    Observable<BaseApi<Order>> getOrder(@Query("t") String token, @Query("orderId") String orderId, @Query("type") int type);

    @GET("coupons")
    Observable<BaseApi<List<CouponBean>>> getCoupons(@Query("t") String token, @Query("isAndroid") boolean isAndroid);

    @FormUrlEncoded
    @POST("wealth/earn")
    Observable<String> earnWealth(@Field("t") String token, @Field("type") int type, @Field("isAndroid") boolean isAndroid);

    /**
     * p and pSize page the income list; getExpenseList below takes no paging parameters.
     */
    @GET("wealth/income")
    Observable<BaseApi<List<BalanceBean>>> getIncomeList(@Query("t") String token, @Query("type") int type, @Query("p") int page, @Query("pSize") int pageSize);

    @GET("wealth/expense")
    Observable<BaseApi<List<BalanceBean>>> getExpenseList(@Query("t") String token, @Query("type") int type);

    @GET("exchange/records")
    Observable<RecordResult> getExchangeRecords(@Query("t") String token, @Query("isAndroid") boolean isAndroid);

    /**
     * The whole exchange form comes from the caller's map, and the reply is the raw body.
     */
    @FormUrlEncoded
    @POST("exchange")
    Observable<String> exchangeCode(@FieldMap Map<String, String> params);

    /* ---------------- essays ---------------- */

    @GET("essay/categories")
    Observable<String> getEssayAllCategory();

    /**
     * The query names are p for the page and pSize for its size.
     */
    @GET("essay/page")
    Observable<String> getEssayPagination(@Query("categoryId") int categoryId, @Query("tag") String tag, @Query("pSize") int pageSize,
                                          @Query("p") int page, @Query("version") int version);

    /**
     * Adds token, readState and withVip to the plain pagination; readState is an int.
     */
    @GET("essay/page/read-state")
    Observable<String> getEssayPaginationByReadState(@Query("categoryId") int categoryId, @Query("tag") String tag, @Query("pSize") int pageSize,
                                                     @Query("p") int page, @Query("t") String token, @Query("readState") int readState,
                                                     @Query("version") int version, @Query("withVip") boolean withVip);

    /**
     * Pages by time rather than by page number: before is a millisecond value sent as a long.
     */
    @GET("essay/list/read-state")
    Observable<String> getEssayListByReadState(@Query("categoryId") int categoryId, @Query("tag") String tag, @Query("pSize") int pageSize,
                                               @Query("before") long beforeMillis, @Query("t") String token, @Query("readState") int readState,
                                               @Query("version") int version, @Query("withVip") boolean withVip);

    @GET("essay/tags")
    Observable<String> getEssayTagByCategoryId(@Query("categoryId") int categoryId, @Query("version") int version);

    /**
     * getEssayByEssayId takes the id as a string and getEssayDetail as a long, and the two use
     * different paths.
     */
    @GET("essay")
    Observable<String> getEssayByEssayId(@Query("essayId") String essayId);

    @GET("essay/detail")
    Observable<EssayDetailBean> getEssayDetail(@Query("essayId") long essayId);

    /**
     * The token goes under the query name token, not t.
     */
    @GET("essay/statistics")
    Observable<String> getEssayStatistics(@Query("token") String token, @Query("essayId") long essayId);

    @FormUrlEncoded
    @POST("essay/refresh")
    Observable<String> refreshEssay(@Field("essayId") long essayId);

    /* ---------------- social: ranks / schools / small classes / invite ---------------- */

    @GET("ranks/checkin")
    Observable<RanksData> getCheckInRanks(@QueryMap Map<String, String> params);

    /**
     * Check-in and experience ranks share RanksData and take every parameter from the caller's
     * map.
     */
    @GET("ranks/exp")
    Observable<RanksData> getExpRanks(@QueryMap Map<String, String> params);

    @GET("ranks/school")
    Observable<RanksSchoolData> getSchoolRanks(@QueryMap Map<String, String> params);

    /**
     * The argument is posted as a single form field named nicks, exactly as given.
     */
    @FormUrlEncoded
    @POST("ranks/nicks")
    Observable<RanksData> getNickInfo(@Field("nicks") String nicksJson);

    /**
     * The four school lists differ only in path; each takes an int parentId and decodes a
     * SchoolList.
     */
    @GET("schools/university")
    Observable<SchoolList> getUniversities(@Query("parentId") int parentId);

    @GET("schools/high")
    Observable<SchoolList> getHighSchools(@Query("parentId") int parentId);

    @GET("schools/vocational")
    Observable<SchoolList> getVocationalSchools(@Query("parentId") int parentId);

    @GET("schools/junior-high")
    Observable<SchoolList> getJuniorHighSchools(@Query("parentId") int parentId);

    @FormUrlEncoded
    @POST("user/school")
    Observable<String> setSchool(@Field("schoolId") int schoolId, @Field("t") String token);

    /**
     * Hot tags come from a first call and a paged one, both built from caller-supplied query maps.
     */
    @GET("tags/hot")
    Observable<HotTag> getHotTags(@QueryMap Map<String, String> params);

    @GET("tags/hot/page")
    Observable<HotTag> getHotTagsPage(@QueryMap Map<String, String> params);

    /**
     * count is the only parameter; the paged variant below sends p and pSize instead.
     */
    @GET("classes/newest")
    Observable<String> getNewestSmallClasses(@Query("count") int count);

    @GET("classes/newest/page")
    Observable<String> getNewestSmallClassesPage(@Query("p") int page, @Query("pSize") int pageSize);

    @GET("classes/ranked")
    Observable<String> getRankedClasses(@Query("type") int type);

    @GET("classes/by-tag")
    Observable<String> getTagClassList(@QueryMap Map<String, String> params);

    @GET("classes/popular")
    Observable<String> getPopClassList(@QueryMap Map<String, String> params);

    @GET("classes/top")
    Observable<String> getTopClassList(@QueryMap Map<String, String> params);

    @GET("classes/search")
    Observable<String> searchSmallClasses(@QueryMap Map<String, String> params);

    /**
     * classId is a long here and in getClassMembers, an int in applyJoinClass, updateClassName and
     * updateClassInfo, and a string in joinClass.
     */
    @GET("class/mine")
    Observable<String> getMySmallClassInfo(@Query("t") String token, @Query("classId") long classId);

    /**
     * SmallClassAdapter reads this reply and expects a data array of level objects in it.
     */
    @GET("class/levels")
    Observable<String> getSmallClassLevels();

    @GET("class/school-rank")
    Observable<String> getSchoolRank(@QueryMap Map<String, String> params);

    /**
     * Create, sign, quit and tag writes all post caller-built forms.
     */
    @FormUrlEncoded
    @POST("class/create")
    Observable<String> createSmallClass(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("class/sign")
    Observable<String> classSign(@FieldMap Map<String, String> params);

    /**
     * Sends int class and student ids; joinClass below sends both as strings, plus realName.
     */
    @FormUrlEncoded
    @POST("class/apply")
    Observable<String> applyJoinClass(@Field("classId") int classId, @Field("studentId") int studentId);

    @FormUrlEncoded
    @POST("class/join")
    Observable<String> joinClass(@Field("classId") String classId, @Field("studentId") String studentId, @Field("realName") String realName);

    @FormUrlEncoded
    @POST("class/quit")
    Observable<SimpleBean> quitSmallClass(@FieldMap Map<String, String> params);

    @GET("class/members")
    Observable<String> getClassMembers(@Query("t") String token, @Query("classId") long classId);

    /**
     * The apply-list reply is decoded as MySmallClassInfo.
     */
    @GET("class/apply/list")
    Observable<MySmallClassInfo> getApplyList(@QueryMap Map<String, String> params);

    /**
     * Handling an application, transferring the leader and removing a member all take their fields
     * from the caller's map.
     */
    @FormUrlEncoded
    @POST("class/apply/handle")
    Observable<SimpleBean> handleApply(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("class/leader/transfer")
    Observable<SimpleBean> transferLeader(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("class/member/remove")
    Observable<SimpleBean> removeMember(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("class/name")
    Observable<SimpleBean> updateClassName(@Field("classId") int classId, @Field("name") String name);

    /**
     * updateClassInfo names the field to change in field and its new value in value;
     * updateClassName sets only the name.
     */
    @FormUrlEncoded
    @POST("class/info")
    Observable<SimpleBean> updateClassInfo(@Field("classId") int classId, @Field("field") String field, @Field("value") String value);

    @FormUrlEncoded
    @POST("class/tag")
    Observable<String> addSmallClassTag(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("class/tag/delete")
    Observable<SimpleBean> deleteSmallClassTag(@FieldMap Map<String, String> params);

    @GET("invite/info")
    Observable<InviteInfo> getInviteInfo(@Query("t") String token);

    /**
     * The reply's data is decoded as a Boolean.
     */
    @GET("invite/available")
    Observable<BaseApi<Boolean>> checkInviteAvailable(@Query("t") String token);

    /**
     * Posts a caller-built form and returns the raw body.
     */
    @FormUrlEncoded
    @POST("invite/use")
    Observable<String> useInviteCode(@FieldMap Map<String, String> params);
}
