/*
 * Shows a vertical, paged list of songs whose classify_id equals the integer "flag" argument, with
 * pull-to-refresh and load-more on scroll. onCreateView wires the RecyclerView and
 * SwipeRefreshLayout, then initData installs the adapter and scroll listener and asks for page 1.
 * getDataList posts a JSON query through HttpUtil; the OkHttp callback runs off the main thread,
 * so it only stores the parsed SearchResult in the shared field result and sends a Message to
 * handler. handler then appends that page to songAdapter or shows a failure toast on the main
 * thread. Reaching the bottom requests page + 1, and a refresh resets page to 1 and empties the
 * adapter first.
 */
package ldq.musicguitartunerdome.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.adapter.SongAdapter;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.SearchResult;
import ldq.musicguitartunerdome.bean.SongBean;

import okhttp3.Call;
import okhttp3.Response;

public class QuDiaoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept as a field so onRefresh can clear its child views directly.
     */
    private LinearLayoutManager linearLayoutManager;
    private SongAdapter songAdapter;
    /**
     * Holds only the latest page's response, overwritten by each callback; the scroll listener
     * reads its size to decide whether more pages exist.
     */
    private SearchResult result;
    /**
     * 1-based page number of the last request.
     */
    private int page = 1;
    /**
     * Page size sent with every request, and also the minimum response size that allows loading
     * another page.
     */
    private int row = 10;
    /**
     * Category id sent as the classify_id query value; 0 means no list is loaded.
     */
    int flag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = view.findViewById(R.id.rv_song);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout = view.findViewById(R.id.srl_view);
        swipeRefreshLayout.setColorSchemeResources(R.color.dv_title_bg, R.color.dv_title_bg, R.color.dv_title_bg);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Runs last because it sets the adapter on recyclerView and may start a request that ends
        // in swipeRefreshLayout calls.
        initData();
        return view;
    }

    private void initData() {
        Bundle bundle =getArguments();
        // If there are no arguments or no "flag" key, flag stays 0 and nothing below is set up: no
        // adapter, no scroll listener and no request; a pull to refresh then does nothing.
        if(bundle!=null) flag = bundle.getInt("flag");
        if(flag==0) return;
        // An empty object so the scroll listener can call result.getData() before the first
        // response has arrived.
        result = new SearchResult();
        songAdapter = new SongAdapter(getContext());
        recyclerView.setAdapter(songAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItem = -1;
                    // GridLayoutManager extends LinearLayoutManager, so it must be tested first to
                    // take its own branch.
                    if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        // A staggered grid reports one last position per span; findMax picks the
                        // largest of them.
                        int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                        ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
                        lastVisibleItem = findMax(into);
                    }
                    // The next page is requested only when the last item is visible and the latest
                    // response held at least row items. A shorter page, or none yet, is taken as
                    // the end of the list.
                    if (lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1 && result.getData() != null && result.getData().size() >= row) {
                        // page is raised before the request and stays raised whatever the outcome.
                        getDataList(++page);
                    }
                }
            }
        });
        getDataList(page);
    }

    @Override
    public void onRefresh() {
        // Without a flag there is no list to reload, so the pull only stops the spinner.
        if (songAdapter == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        // Drops the current rows before the adapter is emptied.
        linearLayoutManager.removeAllViews();
        songAdapter.notifyDataSetChanged();
        // Back to the first page so the following request starts the list over.
        page = 1;
        // Empties the adapter, which holds every page so far; updateListUI then adds page 1 anew.
        songAdapter.setList(new ArrayList<>());
        getDataList(page);
    }

    final static int USER_UPDATE_LIST = 10;//更新曲谱列表
    final static int USER_UPDATE_ERROR = 3;//错误

    /**
     * Built without a Looper, so it runs on the thread that constructs the fragment; the network
     * callbacks post here to reach the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USER_UPDATE_LIST://更新曲谱列表成功
                    updateListUI();
                    break;
                case USER_UPDATE_ERROR:
                    updateError();
                    break;
            }
        }
    };

    private void updateError() {
        swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(getContext(), "请求失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a query filtering classify_id by flag, ordered by "index" descending, paged by p and
     * row, and asking for the seven string relations to be preloaded.
     */
    private void getDataList(int p) {
        SongBean.KeyArrBean keyArrBean = new SongBean.KeyArrBean();
        keyArrBean.setKeyword(" classify_id = ?");
        keyArrBean.setValue(String.valueOf(flag));
        SongBean songBean = new SongBean();
        List arr = new ArrayList();
        arr.add("index");
        songBean.setPage(p);
        songBean.setRow(row);
        songBean.setSort("desc");
        songBean.setOrder_arr(arr);
        List<SongBean.KeyArrBean> key_arr = new ArrayList<>();
        key_arr.add(keyArrBean);
        songBean.setKey_arr(key_arr);
        String[] preloads = new String[]{"OneString", "TwoString", "ThreeString", "FourString", "FiveString", "SixString", "SevenString"};
        songBean.setPreloads(preloads);
        Gson gson = new Gson();
        String data = gson.toJson(songBean);
        // One Message per request, sent once by whichever callback runs.
        Message msg = new Message();
        HttpUtil.api().asyncJSONPost(getContext(), Url.GET_ALL_SONG, data, new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                try {
                    // Replaces the previous page's result, which the scroll listener's size check
                    // relies on.
                    result = gson.fromJson(json, SearchResult.class);
                    msg.what = USER_UPDATE_LIST;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                msg.what = USER_UPDATE_ERROR;
                handler.sendMessage(msg);
            }
        });
    }

    private void updateListUI() {
        if (result != null) {
            if (result.getData() != null) {
                // addList appends, so pages accumulate; for example page 2 adds rows 11 to 20
                // after the first ten.
                songAdapter.addList(result.getData());
            }
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    private int findMax(int[] lastPositions) {
        // Assumes a non-empty array; the span count gives at least one entry. Example: [7, 9]
        // gives 9.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
