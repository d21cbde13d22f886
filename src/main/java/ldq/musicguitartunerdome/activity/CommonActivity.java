/*
 * Shows one of three scrolling lists, chosen by the "flag" extra: recent activities, recommended
 * articles, or the user's collections, with pull-to-refresh and page-by-page loading. initData
 * sets the title and picks an adapter setup method, which attaches the load-more scroll listener
 * and requests page 1. Each OkHttp callback parses the reply into a field and posts a Message to
 * the handler, which updates adapters, icons and the refresh spinner on the main thread. The
 * request methods, the handler and the listeners all share the fields page, flag, result,
 * collectResult, baseResult and index.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.adapter.ActivityAdapter;
import ldq.musicguitartunerdome.adapter.CollectAdapter;
import ldq.musicguitartunerdome.adapter.RecommendAdapter;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.ActivityBean;
import ldq.musicguitartunerdome.bean.BaseResult;
import ldq.musicguitartunerdome.bean.CollectBean;
import ldq.musicguitartunerdome.bean.CollectResult;
import ldq.musicguitartunerdome.bean.FindResult;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**-共通-**/
public class CommonActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView iv_back;
    private TextView tv_title;
    /** 请求参数 */
    private int page = 1;
    /**
     * Page size sent as row in each list request; the load-more check in setOnScrollListener tests
     * for multiples of 10, which matches this value.
     */
    private int row = 10;
    /** 1:近期活动 2：推荐文章 3：我的收藏**/
    private int flag;
    /**
     * This one instance is also used by updateBtnStatus to find a row's view by position, and by
     * onRefresh to drop the shown views, so it must stay the manager set on rv_common.
     */
    private LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    /**
     * Holds only the most recently parsed reply for flags 1 and 2, because each response replaces
     * it rather than appending to it.
     */
    private FindResult result;
    /**
     * Latest parsed collections reply for flag 3; the load-more check and item clicks read from
     * it.
     */
    private CollectResult collectResult;
    /**
     * Reply to the last collect or uncollect request, read by updateBtnStatus.
     */
    private BaseResult baseResult;
    private ActivityAdapter aAdapter;
    private RecommendAdapter rAdapter;
    private CollectAdapter adapter;
    /**
     * Position of the collection row whose star was last tapped, so updateBtnStatus can find that
     * row's view once the reply arrives.
     */
    private int index;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rv_common;

    @Override
    public void initSetting() {
        setStatusBar();
    }

    @Override
    public int getLayoutFile() {
        return R.layout.activity_common;
    }

    @Override
    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        swipeRefreshLayout = findViewById(R.id.srl_view);
        rv_common = findViewById(R.id.rv_common);
        // A LinearLayoutManager is set here, so in the scroll listener the LinearLayoutManager
        // branch is the one that runs.
        rv_common.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void initEvent() {
        // Back arrow clicks are handled in onClick below, which finishes the activity.
        iv_back.setOnClickListener(this);
        swipeRefreshLayout .setColorSchemeResources(R.color.dv_title_bg, R.color.dv_title_bg,
                R.color.dv_title_bg);
        swipeRefreshLayout .setOnRefreshListener(this);

    }

    @Override
    protected void onDestroy() {
        // Drops messages already queued so that none of them update views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initData() {
        // A missing extra defaults to 1, the recent-activities list.
        flag = intent.getIntExtra("flag",1);
        if (flag == 1){
            tv_title.setText("近期活动");
            initActivityAdapter();
        }else if (flag == 2){
            tv_title.setText("推荐文章");
            initRecommendAdapter();
        }else if (flag == 3){
            tv_title.setText("我的收藏");
            initCollectAdapter();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }

    }


    /**推荐文章**/
    private void initRecommendAdapter() {
        // Replaced by the parsed reply as soon as the first request returns.
        result = new FindResult();
        rAdapter = new RecommendAdapter(this);
        rv_common.setAdapter(rAdapter);
        setOnScrollListener();
        getDataList(page);
    }

    /**近期活动**/
    private void initActivityAdapter() {
        result = new FindResult();
        aAdapter = new ActivityAdapter(this);
        rv_common.setAdapter(aAdapter);
        setOnScrollListener();
        getDataList(page);
    }

   /**我的收藏**/
    private void initCollectAdapter() {
        collectResult = new CollectResult();
        // The adapter starts with the list of the empty result; updateCollectUI later gives it the
        // fetched items.
        adapter = new CollectAdapter(this, collectResult.getData());
        rv_common.setAdapter(adapter);
        setOnScrollListener();
        // Star taps and row taps on collection items go to ClickListener.
        adapter.setOnItemClickListener(ClickListener);
        getCollectList(page);
    }

    /**
     * Created on the main thread as a field, so it runs every UI update on the main looper. Case 1
     * is the reply to a collect toggle.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateBtnStatus();
                    break;
                case Url.ERROR_INFO:
                    showToast((String) msg.obj);
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case Url.UPDATE_COLLECT:
                    updateCollectUI();
                    break;
                case Url.UPDATE_ACTIVITY_LIST:
                    // arg1 carries the requested page, so updateListUI can choose between
                    // replacing the list and appending to it.
                    updateListUI(msg.arg1);
                    break;
                case Url.LOGIN_OVERDUE:
                    showToast(getResources().getString(R.string.login_overdue));
                    // An expired login clears the stored preferences and opens the login screen.
                    reLogin();
                    break;
            }

        }
    };


    /*** 加载更多**/
    private void setOnScrollListener() {
        rv_common.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The end-of-list check runs only when scrolling stops, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = -1;
                    if (layoutManager instanceof GridLayoutManager) {
                        //通过LayoutManager找到当前显示的最后的item的position
                        lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        //因为StaggeredGridLayoutManager的特殊性可能导致最后显示的item存在多个，所以这里取到的是一个数组
                        //得到这个数组后再取到数组中position值最大的那个就是最后显示的position值了
                        int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                        ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
                        lastVisibleItemPosition = findMax(lastPositions);
                    }
                    //时判断界面显示的最后item的position是否等于itemCount总数-1也就是最后一个item的position
                    //如果相等则说明已经滑动到最后了
                    if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        if (flag == 3){
                            // Another page is asked for only when the last reply had a multiple of
                            // 10 items. A reply of 10 leads to the next page. A reply of 7 is
                            // treated as the end, so nothing more is requested.
                            if (collectResult.getData().size()%10 == 0){
                                page = page+1;
                                getCollectList(page);
                            }
                        }else {
                            if (result.getData().size()%10 == 0){
                                page = page+1;
                                getDataList(page);
                            }

                        }
                    }
                }
            }
        });
    }

    /**查询列表**/
    private void getDataList(int page) {
        // flag becomes the type filter, so flag 1 asks for type 1 and flag 2 asks for type 2.
        String type = String.valueOf(flag);
        ActivityBean requestData = new ActivityBean();
        requestData.setPage(page);
        requestData.setRow(row);
        // The request pages with row items per page, sorts by id in descending order, and filters
        // on the type and on enable = 1.
        requestData.setSort("desc");
        //key_arr
        ActivityBean.KeyArrBean keyArrBean = new ActivityBean.KeyArrBean();
        ActivityBean.KeyArrBean keyArrBean2 = new ActivityBean.KeyArrBean();
        keyArrBean.setKeyword("type = ?");
        keyArrBean.setValue(type);
        keyArrBean2.setKeyword("enable = ?");
        keyArrBean2.setValue("1");
        List<ActivityBean.KeyArrBean> list2 = new ArrayList<ActivityBean.KeyArrBean>();
        list2.add(keyArrBean);
        list2.add(keyArrBean2);
        //order_arr
        List<String> list = new ArrayList<String>();
        list.add("id");
        requestData.setOrder_arr(list);
        //赋值
        requestData.setKey_arr(list2);
        Gson gson = new Gson();
        String jsonString = gson.toJson(requestData);
        // Filled in by whichever callback runs and then posted to the handler.
        final Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://app.example/api/list/activitys", jsonString, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException{
                // Runs on OkHttp's callback thread, so the reply is only parsed here; views are
                // touched only through the handler.
                String result2 =  response.body().string();
                //更新数据
                try {
                    // On a parse exception the stack trace is printed and no message is posted.
                    result = gson.fromJson(result2,FindResult.class);
                    message.what = Url.UPDATE_ACTIVITY_LIST;
                    // The outer page parameter is copied into the message for updateListUI.
                    message.arg1 = page;
                    handler.sendMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateListUI(int page) {
        // When a reply is empty or missing, the adapter keeps its current rows, but the spinner is
        // still stopped.
        if (result != null && result.getData() != null && result.getData().size() > 0) {
            if (flag == 1){
                // Page 1 replaces the adapter contents (after a refresh or on first load), and
                // later pages are appended.
                if (page == 1){
                    aAdapter.setList(result.getData());
                }else {
                    aAdapter.addList(result.getData());
                }
            }else if (flag == 2){
                if (page == 1){
                    rAdapter.setList(result.getData());
                }else {
                    rAdapter.addList(result.getData());
                }
            }
        }
        swipeRefreshLayout.setRefreshing(false);
    }


    /**查询列表**/
    private void getCollectList(int page) {
        // The body is a new CollectBean converted to JSON by Gson.
        CollectBean requestData = new CollectBean();
        Gson gson = new Gson();
        String jsonString = gson.toJson(requestData);
        final Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://app.example/user/mycollections", jsonString, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException{
                String result2 =  response.body().string();
                //更新数据
                try {
                    // Replaces the whole collections result with this reply.
                    collectResult = gson.fromJson(result2,CollectResult.class);
                    message.what = Url.UPDATE_COLLECT;
                    handler.sendMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateCollectUI() {
        // The adapter contents are swapped for the fetched list, whatever the page.
        if (collectResult != null && collectResult.getData() !=null  && collectResult.getData().size()>0) {
            adapter.setList(collectResult.getData());
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**点击**/
    private CollectAdapter.OnItemClickListener ClickListener = new CollectAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            switch (view.getId()){
                case R.id.iv_collection:
                    // Stored before the request so the reply handler can find this row.
                    index = position;
                    // Sends the item's act_id and type as the item to toggle.
                    collectOrCancel(view,collectResult.getData().get(position).getAct_id(),collectResult.getData().get(position).getType());
                    break;
                default:
                    // 收藏的type对应详情页的flag: 1 文章→2, 2 活动→1, 3 广告→5, 4 指法→4
                    startActivity(new Intent(CommonActivity.this,CommonDetailaActivity.class)
                            .putExtra("flag",new int[]{0, 2, 1, 5, 4}[collectResult.getData().get(position).getType()])
                            .putExtra("id",collectResult.getData().get(position).getAct_id())
                            .putExtra("title",collectResult.getData().get(position).getName())
                            .putExtra("description",collectResult.getData().get(position).getDescribe())
                            .putExtra("thumbnail",collectResult.getData().get(position).getImage()));
                    break;
            }

        }
        @Override
        public void onItemLongClick(View view) {
        }
    };

    /**收藏**/
    private void collectOrCancel(View view,int actId,int flag) {
        // An actId of zero or less is ignored without any message.
        if (actId>0){
            // The stored login id defaults to 0 when absent, so a user who is not logged in gets
            // the login prompt and no request is sent.
            int loginId = (int) new SPUtils(CommonActivity.this,0).get("id",0);
            if (loginId<=0){
                showToast("请先登录");
                return;
            }
            CollectBean collectBean = new CollectBean();
            collectBean.setAct_id(actId);
            collectBean.setType(flag);
            final Gson gson = new Gson();
            String jsonString = gson.toJson(collectBean);
            final Message message = new Message();
            HttpUtil.api().asyncJSONPost(this, "https://app.example/user/addcollection", jsonString, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    message.what = Url.ERROR_INFO;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
                @Override
                public void onResponse(Call call, final Response response) throws IOException{
                    String result =  response.body().string();
                    // The raw body is compared with the expired-login string resource before any
                    // JSON parsing, because that reply is not a BaseResult.
                    if (getResources().getString(R.string.login_overdue_return).equals(result)){
                        message.what = Url.LOGIN_OVERDUE;
                        handler.sendMessage(message);
                    }else {
                        //更新数据
                        try {
                            baseResult = gson.fromJson(result, BaseResult.class);
                            // what = 1 sends the handler to updateBtnStatus.
                            message.what = 1;
                            handler.sendMessage(message);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }


    /**收藏**/
    public void updateBtnStatus() {
        // Acts only when error_code is 0, error_msg is "ok" and data is present. Data "true" shows
        // the collected icon, and any other value shows the cancelled icon.
        if (baseResult.getData()!= null && baseResult.getError_code() ==0&&"ok".equals(baseResult.getError_msg())){
            View view = linearLayoutManager.findViewByPosition(index);
            ImageView iv_collection = view.findViewById(R.id.iv_collection);
            if ("true".equals(baseResult.getData())){
                showToast("已收藏");
                iv_collection.setImageResource(R.mipmap.icon_collection);
            }else {
                showToast("已取消");
                iv_collection.setImageResource(R.mipmap.icon_collection_cancel);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Goes back to page 1: it drops the shown item views and clears the current data list,
        // then requests again for the active flag.
        swipeRefreshLayout.setRefreshing(true);
        linearLayoutManager.removeAllViews();
        //回到第一页
        page = 1;
        if (flag ==1){
            result.getData().clear();
            getDataList(page);
        }else if (flag ==2){
            result.getData().clear();
            getDataList(page);
        }else if (flag ==3){
            //我的收藏
            collectResult.getData().clear();
            getCollectList(page);
        }
    }

    /**
     * 状态栏设置
     */
    protected void setStatusBar(){
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color),true);
    }

    private void reLogin() {
        // Clears the same preference store that collectOrCancel reads the login id from.
        SPUtils spUtils = new SPUtils(this,0);
        //清空
        spUtils.clear();
        startActivity(LoginActivity.class);
    }


    /**取数组中的最大值**/
    private int findMax(int[] lastPositions) {
        // Starts from the first entry, so the array needs at least one element, one per span. For
        // example, {4, 7, 5} returns 7.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

}
