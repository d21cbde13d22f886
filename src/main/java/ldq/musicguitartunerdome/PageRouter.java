package ldq.musicguitartunerdome;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import ldq.musicguitartunerdome.activity.CommonActivity;
import ldq.musicguitartunerdome.activity.CommonDetailaActivity;
import ldq.musicguitartunerdome.activity.FingeringActivity;
import ldq.musicguitartunerdome.activity.FlutterAllAlbumActivity;
import ldq.musicguitartunerdome.activity.FlutterAllCourseActivity;
import ldq.musicguitartunerdome.activity.FlutterBuyActivity;
import ldq.musicguitartunerdome.activity.FlutterCourseActivity;
import ldq.musicguitartunerdome.activity.FlutterPageActivity;
import ldq.musicguitartunerdome.activity.HomeActivity;
import ldq.musicguitartunerdome.activity.PayActivity;
import ldq.musicguitartunerdome.activity.PermissionActivity;
import ldq.musicguitartunerdome.activity.QinGuanActivity;
import ldq.musicguitartunerdome.activity.QinGuanDetatilActivity;
import ldq.musicguitartunerdome.activity.RhythmActivity;
import ldq.musicguitartunerdome.activity.TrainingActivity;
import ldq.musicguitartunerdome.activity.VideoCloudActivity;
import ldq.musicguitartunerdome.bean.SearchResult;
import ldq.musicguitartunerdome.bean.StringBean;
import ldq.musicguitartunerdome.custom.VipDialog;
import ldq.musicguitartunerdome.util.SPUtils;

/**
 * 页面路由工具类
 */

public class PageRouter {
    private static final String TAG = "PageRouter";
    /**
     * Each constant is a prefix: openPageByUrl matches with startsWith, so a URL may carry a
     * "?key=value&..." query after it.
     */
    public static final String FLUTTER_HOME_PAGE_URL = "gf://indexPage";//首页
    public static final String FLUTTER_VILIN_DETAIL_URL = "gn://violinShopDetail";//琴行详情
    public static final String FLUTTER_NEAR_QG_URL = "gn://violinShopList";//琴行列表
    public static final String FLUTTER_OLD_EIGHT_URL = "flutterbus://oldEight";//古八音
    public static final String FLUTTER_ALL_ALBUM = "flutterbus://allAlbum";//古八音专辑
    public static final String FLUTTER_OLDEIGHT_DETAIL = "gn://oldEightDetail";//古八音专辑章节详情
    public static final String FLUTTER_COURSE_LIST = "flutterbus://course";//课程列表
    public static final String FLUTTER_COURSE_DETAIL = "gn://playVideo";
    public static final String FLUTTER_ALL_COURSE = "flutterbus://allCourse";//所有课程
    public static final String FLUTTER_BUY = "gf://buy";//购买
    public static final String FLUTTER_SHOW_RECHARGE_URL = "mc://showRecharge";//购买vip
    public static final String FLUTTER_METRONOME_URL = "gn://metronomeView";//节拍器
    public static final String FLUTTER_SONG_TUNER_URL = "gn://songTunerList";//上弦板
    public static final String FLUTTER_WEBVIEW_URL = "gn://webviewer";//web
    public static final String FLUTTER_ARTICLE_LIST_URL = "gn://articleList";//文章列表
    public static final String FLUTTER_ACTIVITY_LIST_URL = "gn://activityList";//活动列表
    public static final String FLUTTER_GUIDE_LIST_URL = "gn://guideList";//指法
    public static final String FLUTTER_EAR_PRACTICE_URL = "gn://earPractice";//练耳

    /**
     * Same as the three-argument form with requestCode 0.
     */
    public static boolean openPageByUrl(Context context, String url) {
        return openPageByUrl(context, url, 0);
    }

    /**
     * 通过url转发页面
     *
     * @param context
     * @param url
     * @return true:已处理，false:未处理
     */
    public static boolean openPageByUrl(Context context, String url, int requestCode) {
        // Read before any routing, so the VIP gate applies to every prefix; a URL without the
        // parameter yields "" and skips the gate.
        String enablePermission = getValueByName(url, "enable_permission");
        if (!enablePermission.isEmpty()&&enablePermission.equals("1")){
            // A stored vip_state other than 1 (0 when unset) shows the VIP dialog instead of the
            // page; returning true tells the caller the URL was handled even though nothing was
            // opened.
            if ((int) new SPUtils(context,0).get("vip_state",0)!=1){
                new VipDialog(context).showVip();
                return true;
            }
        }
        // Catching Throwable means a parse failure or a failed startActivity ends in the final
        // return false instead of reaching the caller. An example of such a failure is
        // Integer.parseInt("") throwing NumberFormatException when a required id is missing.
        try {
            // Prefixes are tested in this order and the first match wins; none of the defined
            // prefixes is a prefix of another, so reordering does not change which branch runs.
            if (url.startsWith(FLUTTER_HOME_PAGE_URL)) {
                //跳首页
                context.startActivity(new Intent(context, HomeActivity.class));
                return true;
            } else if (url.startsWith(FLUTTER_NEAR_QG_URL)) {
                //跳 琴行列表
                context.startActivity(new Intent(context, QinGuanActivity.class));
                return true;
            } else if (url.startsWith(FLUTTER_OLD_EIGHT_URL)) {
                //跳 古八音
                int id = getValueByName(url, "id") == "" ? 0 : Integer.parseInt(getValueByName(url, "id"));
                int index = getValueByName(url, "index") == "" ? 0 : Integer.parseInt(getValueByName(url, "index"));
                String from = getValueByName(url, "from");
                context.startActivity(new Intent(context, FlutterPageActivity.class).putExtra("id", id).putExtra("index", index).putExtra("from", from));
                return true;
            } else if (url.startsWith(FLUTTER_OLDEIGHT_DETAIL)) {
                //跳 古八音 章节详情
                setData(url, context);
                return true;
            } else if (url.startsWith(FLUTTER_ALL_ALBUM)) {
                //跳 古八音专辑
                int id = Integer.parseInt(getValueByName(url, "id"));
                context.startActivity(new Intent(context, FlutterAllAlbumActivity.class).putExtra("id", id));
                return true;
            } else if (url.startsWith(FLUTTER_BUY)) {
                // id is mandatory; title and buyType are forwarded undecoded, so percent escapes
                // reach the buy screen as they are.
                int id = Integer.parseInt(getValueByName(url, "id"));
                String title = getValueByName(url, "title");
                String buyType = getValueByName(url, "buyType");
                context.startActivity(new Intent(context, FlutterBuyActivity.class).putExtra("id", id).putExtra("title", title).putExtra("buyType", buyType));
                return true;
            } else if (url.startsWith(FLUTTER_SHOW_RECHARGE_URL)) {
                //跳 充值
                context.startActivity(new Intent(context, PayActivity.class));
                return true;
            } else if (url.startsWith(FLUTTER_EAR_PRACTICE_URL)) {
                //跳 练耳
                context.startActivity(new Intent(context, TrainingActivity.class));
                return true;
            } else if (url.startsWith(FLUTTER_GUIDE_LIST_URL)) {
                //跳 指法
                context.startActivity(new Intent(context, FingeringActivity.class));
                return true;
            } else if (url.startsWith(FLUTTER_SONG_TUNER_URL)) {
                //跳 上弦板
                context.startActivity(new Intent(context, PermissionActivity.class).putExtra("type", 2));
                return true;
            } else if (url.startsWith(FLUTTER_METRONOME_URL)) {
                //跳 节拍器
                context.startActivity(new Intent(context, RhythmActivity.class));
                return true;
            } else if (url.startsWith(FLUTTER_ARTICLE_LIST_URL)) {
                //跳 文章列表
                context.startActivity(new Intent(context, CommonActivity.class).putExtra("flag", 2));
                return true;
            } else if (url.startsWith(FLUTTER_ACTIVITY_LIST_URL)) {
                //跳 活动列表
                context.startActivity(new Intent(context, CommonActivity.class).putExtra("flag", 1));
                return true;
            } else if (url.startsWith(FLUTTER_VILIN_DETAIL_URL)) {
                //跳 琴行详情
                int id = Integer.parseInt(getValueByName(url, "id"));
                context.startActivity(new Intent(context, QinGuanDetatilActivity.class).putExtra("id", id));
                return true;
            } else if (url.startsWith(FLUTTER_WEBVIEW_URL)) {
                //跳 web
                String str_id = getValueByName(url, "id");
                String str_url = getValueByName(url, "url");// 跳转地址
                String str_mode = getValueByName(url, "mode");
                String title = getValueByName(url, "title");
                int id = "".equals(str_id) ? 0 : Integer.parseInt(str_id);
                String thumbnail = getValueByName(url, "thumbnail");
                String description = getValueByName(url, "description");
                String str_action_type = getValueByName(url, "action_type");
                int toPage = 0; // h5 跳 native 对应的跳转页面
                // A missing mode counts as 0 and a missing action_type as 1; a present but
                // non-numeric value throws, and the method returns false.
                int mode = "".equals(str_mode) ? 0 : Integer.parseInt(str_mode);
                int action_type = "".equals(str_action_type) ? 1 : Integer.parseInt(str_action_type);

                /*
                   * 1 首页
                   * 2 广告页
                   * 3 文章详情
                   * 4 专辑详情
                   * 5 乐谱集(选择列表)
                   * 6 课程详情
                   * 7 课程列表
                   * 8 专辑列表
                   * 9 乐谱集(曲谱预览)
                   * 10 乐谱集(曲谱下载预览)
                   * */
                int detail = 0;
                // Maps the H5 mode to the flag CommonDetailaActivity expects; any mode not listed,
                // including 0, leaves toPage 0 and detail 0. Example: mode=6 with no action_type
                // gives action_type 1, so toPage 16; action_type=2 gives 17, and any other
                // action_type leaves 0.
                switch (mode){
                    case 1://home
                        // Only mode 1 sets detail to 1.
                        toPage=1;
                        detail=1;
                        break;
                    case 2://ad
                        toPage = 7;
                        break;
                    case 3://文章
                        toPage = 3;
                        break;
                    case 4://album
                        toPage = 8;
                        break;
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        toPage = 9;
                        break;
                    case 6://course
                        if (action_type==1){
                            toPage=16;
                        }else if (action_type==2){
                            toPage=17;
                        }
                        break;

                }
                // adUrl carries the raw url parameter, and action carries the same parsed
                // action_type that chose toPage.
                context.startActivity(new Intent(context, CommonDetailaActivity.class).putExtra("flag", toPage).putExtra("id", id).putExtra("title", title).putExtra("adUrl", str_url).putExtra("detail", detail).putExtra("action", action_type).putExtra("description",description).putExtra("thumbnail",thumbnail));
                return true;
            } else if (url.startsWith(FLUTTER_COURSE_LIST)) {
                // 跳 课程
                int id = getValueByName(url, "id") == "" ? 0 : Integer.parseInt(getValueByName(url, "id"));
                int index = getValueByName(url, "index") == "" ? 0 : Integer.parseInt(getValueByName(url, "index"));
                String from = getValueByName(url, "from");
                context.startActivity(new Intent(context, FlutterCourseActivity.class).putExtra("id", id).putExtra("index", index).putExtra("from", from));
                return true;
            } else if (url.startsWith(FLUTTER_COURSE_DETAIL)) {
                // 跳 课程详情
                String title = getValueByName(url, "title");
                try {
                    title = URLDecoder.decode(title, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String videoUrl = getValueByName(url, "url");
                try {
                    videoUrl = URLDecoder.decode(videoUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // isFullScreen is forwarded as a String, "" when absent, not as a boolean.
                String isFullScreen = getValueByName(url, "isFullScreen");
                context.startActivity(new Intent(context, VideoCloudActivity.class).putExtra("title", title).putExtra("videoURL", videoUrl).putExtra("isFullScreen", isFullScreen));
                return true;
            } else if (url.startsWith(FLUTTER_ALL_COURSE)) {
                //跳 所有课程
                int id = Integer.parseInt(getValueByName(url, "id"));
                context.startActivity(new Intent(context, FlutterAllCourseActivity.class).putExtra("id", id));
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached for unknown prefixes and after any caught exception.
        return false;
    }

    private static String getValueByName(String url, String name) {
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] parameters = temp.split("&");
        for (String para : parameters) {
            if (para.contains(name + "=")) {
                result = para.replace(name + "=", "");
                break;
            }
        }
        return result;
    }

    /**
     * Builds a tuning bean from an oldEightDetail URL and opens PermissionActivity with type 1.
     * The whole URL is decoded once before any lookup, and each of the seven string values is
     * decoded again, so plain JSON results only when those values were encoded twice.
     */
    private static void setData(String url, Context context) {
        String decodedUrl = null;
        try {
            decodedUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String name = getValueByName(decodedUrl, "name");
        String describe = getValueByName(decodedUrl, "describe");
        String oneString = getValueByName(decodedUrl, "OneString");
        String twoString = getValueByName(decodedUrl, "TwoString");
        String threeString = getValueByName(decodedUrl, "ThreeString");
        String fourString = getValueByName(decodedUrl, "FourString");
        String fiveString = getValueByName(decodedUrl, "FiveString");
        String sixString = getValueByName(decodedUrl, "SixString");
        String sevenString = getValueByName(decodedUrl, "SevenString");
        String oneStringJson = null;
        String twoStringJson = null;
        String threeStringJson = null;
        String fourStringJson = null;
        String fiveStringJson = null;
        String sixStringJson = null;
        String sevenStringJson = null;
        // All seven decodes share one try. UnsupportedEncodingException cannot occur for UTF-8,
        // but a malformed escape throws IllegalArgumentException up to openPageByUrl, which then
        // returns false.
        try {
            oneStringJson = URLDecoder.decode(oneString, "UTF-8");
            twoStringJson = URLDecoder.decode(twoString, "UTF-8");
            threeStringJson = URLDecoder.decode(threeString, "UTF-8");
            fourStringJson = URLDecoder.decode(fourString, "UTF-8");
            fiveStringJson = URLDecoder.decode(fiveString, "UTF-8");
            sixStringJson = URLDecoder.decode(sixString, "UTF-8");
            sevenStringJson = URLDecoder.decode(sevenString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String video_url = getValueByName(decodedUrl, "video_url");
        String standard_value = getValueByName(decodedUrl, "standard_value");
        SearchResult.DataBean dataBean = new SearchResult.DataBean();
        SearchResult.DataBean.OneStringBean oneStringBean = new SearchResult.DataBean.OneStringBean();
        SearchResult.DataBean.TwoStringBean twoStringBean = new SearchResult.DataBean.TwoStringBean();
        SearchResult.DataBean.ThreeStringBean threeStringBean = new SearchResult.DataBean.ThreeStringBean();
        SearchResult.DataBean.FourStringBean fourStringBean = new SearchResult.DataBean.FourStringBean();
        SearchResult.DataBean.FiveStringBean fiveStringBean = new SearchResult.DataBean.FiveStringBean();
        SearchResult.DataBean.SixStringBean sixStringBean = new SearchResult.DataBean.SixStringBean();
        SearchResult.DataBean.SevenStringBean sevenStringBean = new SearchResult.DataBean.SevenStringBean();
        Gson gson = new Gson();
        // Gson returns null for an empty or null JSON string, so a missing string parameter makes
        // the getBase call below throw NullPointerException. openPageByUrl catches it and returns
        // false before any screen opens.
        StringBean one = gson.fromJson(oneStringJson, StringBean.class);
        StringBean two = gson.fromJson(twoStringJson, StringBean.class);
        StringBean three = gson.fromJson(threeStringJson, StringBean.class);
        StringBean four = gson.fromJson(fourStringJson, StringBean.class);
        StringBean five = gson.fromJson(fiveStringJson, StringBean.class);
        StringBean six = gson.fromJson(sixStringJson, StringBean.class);
        StringBean seven = gson.fromJson(sevenStringJson, StringBean.class);
        // Each parsed StringBean's base, name and power are copied field by field into the
        // matching per-string bean of DataBean.
        oneStringBean.setBase(one.getBase());
        twoStringBean.setBase(two.getBase());
        threeStringBean.setBase(three.getBase());
        fourStringBean.setBase(four.getBase());
        fiveStringBean.setBase(five.getBase());
        sixStringBean.setBase(six.getBase());
        sevenStringBean.setBase(seven.getBase());
        oneStringBean.setName(one.getName());
        twoStringBean.setName(two.getName());
        threeStringBean.setName(three.getName());
        fourStringBean.setName(four.getName());
        fiveStringBean.setName(five.getName());
        sixStringBean.setName(six.getName());
        sevenStringBean.setName(seven.getName());
        oneStringBean.setPower(one.getPower());
        twoStringBean.setPower(two.getPower());
        threeStringBean.setPower(three.getPower());
        fourStringBean.setPower(four.getPower());
        fiveStringBean.setPower(five.getPower());
        sixStringBean.setPower(six.getPower());
        sevenStringBean.setPower(seven.getPower());
        // The tuning's name goes into tune and describe into vote, while DataBean's own name is
        // set to "".
        dataBean.setName("");
        dataBean.setTune(name);
        dataBean.setVote(describe);
        dataBean.setOneString(oneStringBean);
        dataBean.setTwoString(twoStringBean);
        dataBean.setThreeString(threeStringBean);
        dataBean.setFourString(fourStringBean);
        dataBean.setFiveString(fiveStringBean);
        dataBean.setSixString(sixStringBean);
        dataBean.setSevenString(sevenStringBean);
        // standard_value and video_url come from the once-decoded URL and are passed on as
        // strings.
        context.startActivity(new Intent(context, PermissionActivity.class).putExtra("type", 1).putExtra("DataBean", dataBean).putExtra("standardValue", standard_value).putExtra("videoURL", video_url));
    }
}
