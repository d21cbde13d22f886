/*
 * Shows a recommended song list, the saved search history and live search results on one screen.
 * initData posts a JSON query for recommended songs, and each edit of the search box restarts a
 * 1500 ms timer (handler plus delayRun) so only the last pause triggers getDataList. Both OkHttp
 * callbacks parse on the network thread into result or searchResult and then send a Message that
 * handler applies to the adapters on the main thread. History comes from the "MusicGuitarTuner"
 * preferences keys search_history0 to search_history4, which btn_clear blanks and updateHistory
 * reloads.
 */
package ldq.musicguitartunerdome.activity;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.adapter.SearchAdapter;
import ldq.musicguitartunerdome.adapter.SearchHistoryAdapter;
import ldq.musicguitartunerdome.adapter.SearchHttpAdapter;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.SearchResult;
import ldq.musicguitartunerdome.bean.SongBean;
import ldq.musicguitartunerdome.widget.AutoLineFeedLayoutManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SearchActivity extends BaseActivity {

    private ImageView iv_back;

    private RecyclerView rv_search;
    private RecyclerView rv_search_history;
    private RecyclerView rv_search_http;
    private EditText et_search;
    private TextView btn_clear;
    private LinearLayout ll_search_history,ll_search,ll_history;
    /**
     * Latest text of the search box, read by getDataList when the delayed runnable fires, so the
     * query uses the text present at that moment.
     */
    private String editString;

    private SearchAdapter searchAdapter;
    private SearchHttpAdapter searchHttpAdapter;
    /**
     * Recommended list, replaced from the initial response on the network thread and read on the
     * main thread by updateListUI.
     */
    private SearchResult result;
    /**
     * Typed-search results, stays null until the first search response is parsed.
     */
    private SearchResult searchResult;

    @Override
    public void initSetting() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);
    }

    @Override
    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        rv_search = findViewById(R.id.rv_search);
        rv_search_history = findViewById(R.id.rv_search_history);
        rv_search_http = findViewById(R.id.rv_search_http);
        et_search = findViewById(R.id.et_search);
        btn_clear = findViewById(R.id.btn_clear);
        ll_search_history = findViewById(R.id.ll_search_history);
        ll_search = findViewById(R.id.ll_search);
        ll_history = findViewById(R.id.ll_history);
    }

    @Override
    public int getLayoutFile() {
        return R.layout.activity_search;
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Removal happens before the empty check, so clearing the box also cancels a
                // search still waiting to run.
                if(delayRun!=null){
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    handler.removeCallbacks(delayRun);
                }

                editString = editable.toString();

                // Typing "a" then "b" within 1500 ms posts the runnable, removes it and posts it
                // again, so only one request for "ab" is sent.
                if(!"".equals(editString)){
                    ll_search_history.setVisibility(View.GONE);
                    ll_search.setVisibility(View.VISIBLE);
                    //延迟1500ms，如果不再输入字符，则执行该线程的run方法
                    handler.postDelayed(delayRun, 1500);
                }else{
                    ll_search_history.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                }

            }
        });
    }

    /** 更新列表列表 */
    private void updateListUI() {

        // Pushes data only when the response carried a list, otherwise the adapter keeps what it
        // showed before.
        if (result.getData() != null) {
            searchAdapter.setList(result.getData());
        }
    }

    /** 更新搜索列表 */
    private void updateSearchUI() {

        // Null until a search response has been parsed, so nothing is pushed before that.
        if (searchResult != null) {
            searchHttpAdapter.setList(searchResult.getData());
        }
    }

    @Override
    public void initData() {
        result = new SearchResult();

        AutoLineFeedLayoutManager layoutManager = new AutoLineFeedLayoutManager(this, true);
        rv_search.setLayoutManager(layoutManager);

        searchAdapter = new SearchAdapter(this);
        // Adds 10 px below every item of the recommended list.
        rv_search.addItemDecoration(new SpaceItemDecoration(10));

        rv_search.setAdapter(searchAdapter);

        // Request body holds one filter clause with a "?" placeholder bound to "1", plus the
        // preload names, serialized to JSON by Gson.
        SongBean songBean = new SongBean();
        SongBean.KeyArrBean keyArrBean = new SongBean.KeyArrBean();
        keyArrBean.setKeyword(" recommend = ?");
        keyArrBean.setValue("1");
        List<SongBean.KeyArrBean> key_arr = new ArrayList<>();
        key_arr.add(keyArrBean);
        songBean.setKey_arr(key_arr);
        songBean.setPreloads(new String[]{"OneString", "TwoString", "ThreeString", "FourString", "FiveString", "SixString", "SevenString"});
        Gson gson = new Gson();
        String params = gson.toJson(songBean);

        // One Message per request, filled by whichever OkHttp callback runs; OkHttp calls only one
        // of them per call, so it is sent once at most.
        final Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://songs.example/api/list/songs", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parse errors are only printed, so a malformed body sends no message and the list
                // stays as it was.
                String responseData = response.body().string();
                try {
                    result = gson.fromJson(responseData, SearchResult.class);
                    // arg1 stays 0 here, so handler routes this to updateListUI rather than the
                    // search list.
                    message.what = Url.UPDATE_SONG_LIST;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        updateHistory();

        // Created on the main thread before any search message can be handled there, so
        // updateSearchUI finds the adapter set.
        rv_search_http.setLayoutManager(new LinearLayoutManager(this));
        searchHttpAdapter = new SearchHttpAdapter(this);

        rv_search_http.setAdapter(searchHttpAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_clear:
                // Blank strings count as the end of the list in updateHistory, so the rebuild that
                // follows hides the history block.
                final SharedPreferences sp = getSharedPreferences("MusicGuitarTuner", MODE_PRIVATE);
                final SharedPreferences.Editor edit = sp.edit();
                edit.putString("search_history4", "");
                edit.putString("search_history3", "");
                edit.putString("search_history2", "");
                edit.putString("search_history1", "");
                edit.putString("search_history0", "");
                edit.apply();
                updateHistory();
                break;
            default:
                break;
        }
    }

    /**
     * Created on the main thread, so messages are handled on the main looper; what 10 is a
     * response, arg1 1 is a search and anything else is the recommended list; what 3 is a failed
     * request, with msg.obj as text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Url.UPDATE_SONG_LIST:

                    // arg1 is set to 1 only by getDataList, which separates typed searches from
                    // the recommended-list load.
                    if(msg.arg1 ==1){
                        updateSearchUI();
                    }else {
                        updateListUI();
                    }

                    break;
                case Url.ERROR_INFO:
                    showToast((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Runs on the main thread through handler and only starts the asynchronous search request.
     */
    private Runnable delayRun = new Runnable(){
        @Override
        public void run() {
            getDataList();
        }
    };

    //网路联网查询
    private void getDataList() {

        SongBean songBean = new SongBean();
        SongBean.KeyArrBean keyArrBean = new SongBean.KeyArrBean();
        keyArrBean.setKeyword("name like ?");
        // Wraps the text for the "name like ?" placeholder, e.g. "tune" becomes "%tune%" to match
        // names containing it.
        keyArrBean.setValue("%"+editString.toString()+"%");
        List<SongBean.KeyArrBean> key_arr = new ArrayList<>();
        key_arr.add(keyArrBean);
        songBean.setKey_arr(key_arr);
        songBean.setPreloads(new String[]{"OneString", "TwoString", "ThreeString", "FourString", "FiveString", "SixString", "SevenString"});
        Gson gson = new Gson();
        String params = gson.toJson(songBean);

        final Message message = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://songs.example/api/list/songs", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                try {
                    searchResult = gson.fromJson(responseData, SearchResult.class);
                    message.what = Url.UPDATE_SONG_LIST;
                    // Marks the message as a typed search so handler calls updateSearchUI.
                    message.arg1 = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /** 更新搜索历史 */
    public void updateHistory(){

        // Builds a new layout manager and adapter on every call; the adapter gets inputListener so
        // a chosen entry can fill the search box.
        rv_search_history.setLayoutManager(new LinearLayoutManager(this));
        SearchHistoryAdapter sha = new SearchHistoryAdapter(this,inputListener);
        rv_search_history.setAdapter(sha);

        List<String> list = new ArrayList<>();
        SharedPreferences sp = getSharedPreferences("MusicGuitarTuner", MODE_PRIVATE);
        // Reads the keys in order and stops at the first blank one: with 0 and 1 set and 2 blank
        // the list has two entries and ll_history shows, with 0 blank it is empty and hidden, and
        // entries after a gap never show.
        for(int i=0;i<5;i++){
            String s = sp.getString("search_history" + i, "");
            if(s.equals("")){
                if(i==0){
                    ll_history.setVisibility(View.GONE);
                }
                break;
            }

            list.add(s);
            ll_history.setVisibility(View.VISIBLE);
        }
        sha.setList(list);
    }

    /**
     * Gives each item only a bottom offset, leaving the other sides at zero.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads history every time the screen comes back to the front, not only on creation.
        updateHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(delayRun !=null){
            //移除尚未执行的延迟线程
            handler.removeCallbacks(delayRun);
        }

        // Drops any runnable or message still queued on handler when the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    public interface InputListener{
        void input(String input);
    }

    /**
     * setText fires afterTextChanged, so picking a history entry starts the same delayed search as
     * typing it.
     */
    private InputListener inputListener = new InputListener() {
        @Override
        public void input(String input) {
            et_search.setText(input);
        }
    };
}
