/*
 * Builds the discovery tab: a carousel banner, two lists filled from one server activity list, and
 * shortcut links, with pull-to-refresh reloading both. initData starts two asynchronous JSON POSTs
 * through HttpUtil. Their OkHttp callbacks only parse the body into the cResult or result field
 * and post a Message to handler. handler then runs updateCarousels, setBanner or updateListUI on
 * its own thread, so the views are touched there. list_path, cResult and result are the state
 * shared between the callbacks and those update methods, and initEvent and initData use the views
 * initView looks up, so initView must run first.
 */
package ldq.musicguitartunerdome.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.CommonActivity;
import ldq.musicguitartunerdome.activity.CommonDetailaActivity;
import ldq.musicguitartunerdome.activity.FingeringActivity;
import ldq.musicguitartunerdome.activity.QinGuanActivity;
import ldq.musicguitartunerdome.adapter.FindAdapter;
import ldq.musicguitartunerdome.base.BaseFragment;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.ActivityBean;
import ldq.musicguitartunerdome.bean.CarouselsResult;
import ldq.musicguitartunerdome.bean.CommonBean;
import ldq.musicguitartunerdome.bean.FindResult;
import ldq.musicguitartunerdome.custom.GlideImageLoader;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FindFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private Banner banner;
    private TextView tv_fingering, tv_shop, tv_qinguan, tv_recommend, tv_activity;
    private RecyclerView rvRecommend, rvActivity;
    /**
     * rList feeds the recommend list (items of type 2) and aList the activity list (type 1); both
     * start with three placeholder rows.
     */
    private List<FindResult.DataBean> rList, aList;
    private FindAdapter recommendAdapter, activityAdapter;
    /**
     * Latest parsed carousel response; banner clicks index into its data list, whose order matches
     * list_path.
     */
    private CarouselsResult cResult;
    /**
     * Latest parsed activity list, written from the network callback and read later by
     * updateListUI.
     */
    private FindResult result;
    /**
     * Image URLs for the banner, one per carousel item in server order.
     */
    private ArrayList<String> list_path;
    /**
     * Preference store, assigned in initDataList, so isLogin needs initData to have run first.
     */
    private SPUtils sp;
    private LinearLayout ll_mine;

    @Override
    public void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_view);
        banner = (Banner) findViewById(R.id.banner);
        ll_mine = (LinearLayout) findViewById(R.id.ll_mine);
        tv_fingering = (TextView) findViewById(R.id.tv_fingering);
        tv_shop = (TextView) findViewById(R.id.tv_shop);
        tv_qinguan = (TextView) findViewById(R.id.tv_qinguan);
        tv_recommend = (TextView) findViewById(R.id.tv_recommend);
        tv_activity = (TextView) findViewById(R.id.tv_activity);
        rvRecommend = (RecyclerView) findViewById(R.id.rv_recommend);
        rvActivity = (RecyclerView) findViewById(R.id.rv_activity);
    }

    @Override
    public void initEvent() {
        swipeRefreshLayout.setColorSchemeResources(R.color.dv_title_bg, R.color.dv_title_bg, R.color.dv_title_bg);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Every view here shares this fragment as click listener; onClick ignores ids it has no
        // case for, such as ll_mine.
        ll_mine.setOnClickListener(this);
        tv_shop.setOnClickListener(this);
        tv_qinguan.setOnClickListener(this);
        tv_recommend.setOnClickListener(this);
        tv_activity.setOnClickListener(this);
        tv_fingering.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Must exist before initBanner, because the carousel result handling clears and fills it.
        list_path = new ArrayList<>();

        initBanner();
        initDataList();
    }

    @Override
    public int getLayoutFile() {
        return R.layout.fragment_find;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fingering:
                startActivity(FingeringActivity.class);
                break;
            case R.id.tv_shop:
                openTaobaoShopping();
                break;
            case R.id.tv_qinguan:
                startActivity(QinGuanActivity.class);
                break;
            case R.id.tv_recommend:
                // flag 2 pairs with the recommend section and flag 1 with the activity section,
                // the same values updateListUI uses as item types.
                startActivity(new Intent(context, CommonActivity.class).putExtra("flag", 2));
                break;
            case R.id.tv_activity:
                startActivity(new Intent(context, CommonActivity.class).putExtra("flag", 1));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the fixed shop address through an ACTION_VIEW intent, letting the system choose the
     * app that handles it.
     */
    private void openTaobaoShopping() {
        Intent intent2 = new Intent();
        intent2.setAction("android.intent.action.VIEW");
        Uri content_url2 = Uri.parse("https://shop.example/");
        intent2.setData(content_url2);
        startActivity(intent2);
    }

    /**
     * Returns false when the stored token equals the empty default, and true for any other stored
     * value.
     */
    public Boolean isLogin() {
        if ("".equals((String) sp.get("token", ""))) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * 初始化banner
     */
    private void initBanner() {
        // Request body: sort "desc", one filter whose keyword is "type = ?" with value "2", and
        // ordering by "index"; Gson serializes it into the JSON posted below.
        CommonBean commonBean = new CommonBean();
        commonBean.setSort("desc");

        List<CommonBean.KeyArrBean> key_arr_list = new ArrayList<>();
        CommonBean.KeyArrBean keyArrBean = new CommonBean.KeyArrBean();
        keyArrBean.setKeyword("type = ?");
        keyArrBean.setValue("2");
        key_arr_list.add(keyArrBean);
        commonBean.setKey_arr(key_arr_list);

        List<String> order_arr = new ArrayList<>();
        order_arr.add("index");
        commonBean.setOrder_arr(order_arr);

        Gson gson = new Gson();
        String params = gson.toJson(commonBean);
        // One Message per request; each callback path fills it and sends it once.
        final Message message = new Message();

        HttpUtil.api().asyncJSONPost(context, "https://tuner.example/api/list/carousels", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread; a parse error becomes an
                // ERROR_INFO message, so the banner is still started.
                String result = response.body().string();
                try {
                    // The shared field is written before the message is posted, so updateCarousels
                    // sees this response when the message is handled.
                    cResult = gson.fromJson(result, CarouselsResult.class);
                    message.what = Url.UPDATE_CAROUSELS;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = Url.ERROR_INFO;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });
    }

    private void updateCarousels() {
        // Success needs both error_code 0 and error_msg "ok". An empty data list clears the paths
        // and restarts the banner with no images, so no old image indexes the new data.
        if (cResult != null && cResult.getError_code() == 0 && "ok".equals(cResult.getError_msg())) {    //获取轮播图成功
            list_path.clear();
            if (cResult.getData().size() > 0) {
                for (int i = 0; i < cResult.getData().size(); i++) {
                    // Paths are added in data order, so banner position i maps to
                    // cResult.getData().get(i) in the click listener.
                    list_path.add(cResult.getData().get(i).getImage());
                }
            }
            setBanner();
        }
    }

    /**
     * Reapplies the full banner configuration and restarts the banner on each call. It runs after
     * a successful load and also on ERROR_INFO, when list_path keeps its previous contents (empty
     * on the first load).
     */
    private void setBanner() {
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        banner.setBannerAnimation(Transformer.Default);
        // Slides change every 3000 ms, that is every 3 seconds, while auto-play is on.
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        banner.setIndicatorGravity(6);
        //设置图片集合
        banner.setImages(list_path);
        banner.setOnBannerListener(new OnBannerListener() {

            @Override
            public void OnBannerClick(int position) {
                // position is the index into list_path, which was built from cResult's data in the
                // same order.
                goToURL(cResult.getData().get(position));
            }
        });
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    private void goToURL(CarouselsResult.DataBean dataBean) {
        // Only action types 1 and 2 do anything; any other value makes the click do nothing.
        if (dataBean.getAction_type() >= 1 && dataBean.getAction_type() <= 2) {
//            action_type	int	操作类型【1=显示内容，2=打开浏览器】
            if (dataBean.getAction_type() == 1) {
                // Type 1 shows the item inside the app, passing flag 3 with the carousel item's id
                // and title.
                startActivity(new Intent(context, CommonDetailaActivity.class).
                        putExtra("flag", 3).
                        putExtra("id", dataBean.getId()).
                        putExtra("title", dataBean.getTitle()));
            } else {
                Intent intent2 = new Intent();
                intent2.setAction("android.intent.action.VIEW");
                // Type 2 hands the item's url to whatever app handles ACTION_VIEW.
                Uri content_url2 = Uri.parse(dataBean.getUrl());
                intent2.setData(content_url2);
                startActivity(intent2);
            }
        }
    }

    private void initDataList() {
        rvRecommend.setLayoutManager(new LinearLayoutManager(context));
        rvActivity.setLayoutManager(new LinearLayoutManager(context));

        rList = new ArrayList<>();
        aList = new ArrayList<>();

        // One shared placeholder with id 0 is added three times to each list, so both
        // RecyclerViews show three rows before the server answers.
        FindResult.DataBean dataBean = new FindResult.DataBean();
        dataBean.setId(0);
        for (int i = 0; i < 3; i++) {
            rList.add(dataBean);
            aList.add(dataBean);
        }

        recommendAdapter = new FindAdapter(context);
        activityAdapter = new FindAdapter(context);
        rvRecommend.setAdapter(recommendAdapter);
        rvActivity.setAdapter(activityAdapter);
        recommendAdapter.setList(rList);
        activityAdapter.setList(aList);
        sp = new SPUtils(getContext(), 0);

        // Only the activity request starts here; initData has already started the banner request.
        getActivityList();
    }

    private void getActivityList() {
        ActivityBean activityBean = new ActivityBean();
        // The request body is an ActivityBean with row 0, serialized by Gson.
        activityBean.setRow(0);

        Gson gson = new Gson();
        String params = gson.toJson(activityBean);

        final Message message = new Message();

        HttpUtil.api().asyncJSONPost(context, "https://tuner.example/api/activitylist", params, new Callback() {
            // Network failures are dropped, so the lists keep their current rows (the placeholders
            // on the first load).
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    // Qualified with FindFragment.this because the local String named result
                    // shadows the field.
                    FindFragment.this.result = gson.fromJson(result, FindResult.class);
                    message.what = Url.UPDATE_ACTIVITY_LIST;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // A parse failure sends no message, so the UI stays unchanged.
                    e.printStackTrace();
                }
            }
        });

    }

    private void updateListUI() {
        if (result != null) {
            // A missing or empty data list leaves both lists as they were; only a non-empty one
            // replaces their contents.
            if (result != null && result.getData() != null && result.getData().size() > 0) {
                rList.clear();
                aList.clear();
                for (int i = 0; i < result.getData().size(); i++) {
                    // Items of type 2 go to recommend, items of type 1 go to activity, and any
                    // other type is dropped. For example, types [2, 1, 3, 2] give rList two items
                    // and aList one.
                    if (result.getData().get(i).getType() == 2) {
                        rList.add(result.getData().get(i));
                    } else if (result.getData().get(i).getType() == 1) {
                        aList.add(result.getData().get(i));
                    }
                }
                // An adapter is re-attached and given its list only when that list ended up
                // non-empty.
                if (rList != null && rList.size() > 0) {
                    rvRecommend.setAdapter(recommendAdapter);
                    recommendAdapter.setList(rList);
                }

                if (aList != null && aList.size() > 0) {
                    rvActivity.setAdapter(activityAdapter);
                    activityAdapter.setList(aList);
                }
            }
        }
    }


    @Override
    public void onRefresh() {
        // The spinner is hidden at once, not when the requests finish; both requests are then
        // reissued and report through handler as on the first load.
        swipeRefreshLayout.setRefreshing(false);
        initBanner();
        getActivityList();
    }

    /**
     * Created when the fragment is constructed, so it is bound to that thread's Looper, and
     * messages from the OkHttp callbacks are handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Only the carousel request sends ERROR_INFO; the banner is still started with
                // whatever list_path holds.
                case Url.ERROR_INFO:             //获取轮播图列表失败&异常
                    setBanner();
                    break;
                case Url.UPDATE_CAROUSELS:             //获取轮播图列表成功
                    updateCarousels();
                    break;
                case Url.UPDATE_ACTIVITY_LIST:
                    updateListUI();
                    break;
            }
        }
    };

}
