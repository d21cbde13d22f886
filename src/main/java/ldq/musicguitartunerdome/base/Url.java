/*
 * Holds shared constants: local cache path fragments and cache names, short key strings, endpoint
 * URLs, integer message codes and broadcast action names. Most endpoint URLs are built by
 * appending a relative path to BASE_URL. The two WeChat endpoints are full absolute URLs instead.
 * The class has no methods; its only mutable member is the static isShowAdvert flag.
 */
package ldq.musicguitartunerdome.base;

/**
 * 描述相关链接接口等
 */

public class Url {
    /**推广本地缓存*/
    public static final String LOCAL_CACHE="/musicCache/advertising";
    /**分享本地缓存*/
    public static final String LOCAL_CACHE_SHARE="/musicCache/shard";
    /**
     * Differs from LOCAL_CACHE_SHARE in its last segment, so the two constants name separate
     * directories under /musicCache.
     */
    public static final String LOCAL_CACHE_SHARE_IMG ="/musicCache/share";
    public static final String LOCAL_CACHE_VIDEO="/musicCache/video";
    public static final String LOCAL_AD_NAME="adavertising";
    public static final String LOCAL_AD_VIDEO="videoadavertising";
    /**
     * The integer codes in this class (UPDATE_UI, ERROR_INFO and the UPDATE_ and LOGIN_OVERDUE
     * values) take the values 1 to 15, each exactly once, so a new code should use 16 or higher to
     * keep them distinct.
     */
    public final static int UPDATE_UI=1;
    public final static String MY_CITY="city";
    public final static String ALL_TIMES="allCnt";
    public final static String AREA_TIMES="areaCnt";
    public final static String CURRENT_CITY="currentCity";
    public final static String CURRENT_AREA="currentArea";
    public final static String ALL_LAST="allLast";
    public final static String ALL_TIMES_VIDEO="allCntVideo";
    public final static String ALL_LAST_VIDEO="allLastVideo";
    public final static String AREA_TIMES_VIDEO="areaCntVideo";
    public final static String AREA_LAST_VIDEO="areaLastVideo";
    public final static String AREA_LAST="areaLast";
    public final static String TOTAL_TIMES="totalCnt";
    public final static String BASE_URL="https://api.example/";
    /**
     * Absolute URL on the WeChat API host, not derived from BASE_URL, so changing BASE_URL leaves
     * this and WECHAT_USER_INFO unchanged.
     */
    public final static String WECHAT_ACCESS_TOKEN="https://api.weixin.qq.com/sns/oauth2/access_token";
    public final static String HOME_ADVERTISEMENT=BASE_URL+"api/list/pop_advertisings";
    public final static String WECHAT_USER_INFO="https://api.weixin.qq.com/sns/userinfo";
    /**
     * Builds the same string as ADVERTISINGS_LIST, so both names resolve to one endpoint.
     */
    public final static String TUNEUP_ADVERTISEMENT=BASE_URL+"api/list/advertisings";
    public final static String CAROUSELS_LIST=BASE_URL+"api/list/carousels";
    public final static String GET_VIOLINSHOP=BASE_URL+"api/list/violin_shops";
    public final static String ADVERTISINGS_LIST=BASE_URL+"api/list/advertisings";
    public final static String QINGUAN_DETAIL=BASE_URL+"api/details";
    public final static String ACTIVITY_LIST=BASE_URL+"api/list/activitys";
    public final static String WECHAT_LOGIN=BASE_URL+"api/login";
    public final static String GETSMS_CODE=BASE_URL+"api/sendcode";
    public final static String APPACTION=BASE_URL+"api/appaction";
    public final static String REGISTER_USER=BASE_URL+"api/register";
    public final static String LOGIN_USER=BASE_URL+"api/mobilelogin";
    public final static String SHARE_COMMON=BASE_URL+"api/generatetemplate";
    public final static String SIGN_IN_USER=BASE_URL+"user/usersign";
    public final static String SET_RECOMMEND_CODE=BASE_URL+"user/recommendcode";
    public final static String USER_OPERATIONCOUNTS=BASE_URL+"user/operationcounts";
    public final static String UPDATE_PASS=BASE_URL+"user/setpassword";
    public final static String RESET_PASS=BASE_URL+"api/resetpassword";
    public final static String GET_ALI_VOUCHER=BASE_URL+"user/getalipayvoucher";
    public final static String GET_WECHAR_VOUCHER=BASE_URL+"user/getwechatvoucher";
    public final static String UPDATE_USER=BASE_URL+"user/modifyuser";
    public final static String ACTIVITY_DETAIL=BASE_URL+"api/activitydetails";
    public final static String FIND_ACTIVITY_LIST=BASE_URL+"api/activitylist";
    public final static String GETUSER_INFO=BASE_URL+"user/getuser";
    public final static String USER_ACTION=BASE_URL+"user/useraction";
    public final static String QINGUAN_SEARCH_LIT=BASE_URL+"api/searchviolinshops";
    public final static String COLLECT_OR_CANCEL=BASE_URL+"user/addcollection";
    public final static String COLLECT_LIST=BASE_URL+"user/mycollections";
    public final static String FINGERING_LIST=BASE_URL+"api/list/tutorials";
    public final static String GET_ALL_SONG=BASE_URL+"api/list/songs";

    /**
     * Two separate codes for user info updates, 2 here and 13 for the WeChat variant, so code that
     * receives them can tell the two cases apart.
     */
    public final static int UPDATE_USER_INFO=2;
    public final static int UPDATE_USER_INFO_WX=13;
    public final static int UPDATE_COLLECT=4;
    public final static int UPDATE_USER_HEAD=5;
    public final static int UPDATE_ACTIVITY_LIST=6;
    public final static int UPDATE_DETAIL=7;
    public final static int UPDATE_CAROUSELS=8;
    public final static int UPDATE_LOCATION=9;
    public final static int UPDATE_SONG_LIST=10;
    public final static int UPDATE_QINGUAN_LIST =11;
    public final static int LOGIN_OVERDUE =12;
    /**
     * Placed among the integer codes but built on BASE_URL like the other endpoints, so it follows
     * BASE_URL too.
     */
    public static final String UPLOAD_PICTURE=BASE_URL+"api/upload";
    public final static String USER_BANDING_MOBILE=BASE_URL+"user/bandingmobile";

    /**
     * Takes code 3, filling the gap between UPDATE_USER_INFO at 2 and UPDATE_COLLECT at 4.
     */
    public final static int ERROR_INFO=3;
    public final static String APP_ID="YOUR_WECHAT_APP_ID";
    /**
     * Each of the four action strings begins with the same prefix and differs only in its suffix,
     * so every one stays a distinct action name.
     */
    public final static String ACTION="sample.broadcast.action";
    public final static String ACTION_PAY="sample.broadcast.action.pay";
    public final static String ACTION_LOGIN="sample.broadcast.action.login";
    public final static String ACTION_RECHARGE="sample.broadcast.action.recharge";
    public static final String CHECT_VERSION=BASE_URL+"api/checkversion";
    public static final String CEZHUN_SHARE=BASE_URL+"api/getpracticeimage";
    /**
     * Mutable static state shared across the process; it starts as false, and this class never
     * reads or sets it.
     */
    public static boolean isShowAdvert;
    public static final int UPDATE_ADA_PICTURE=14;
    public static final int UPDATE_CODE=15;


    /**
     * Built on BASE_URL like the other list endpoints under api/list/.
     */
    public static final String API_LIST_GOLD_PACKAGES=BASE_URL+"api/list/gold_packages";
}
