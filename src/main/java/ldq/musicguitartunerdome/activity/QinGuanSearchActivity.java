/*
 * Runs a shop search screen. On open it posts a JSON filter with one clause (recommend = 1) to the
 * list endpoint and fills the upper list with the parsed entries. Typing toggles between the
 * history panel and the results panel. Pressing Enter posts a name filter and fills the results
 * list. Both network callbacks store the parsed reply in a field and send Url.UPDATE_QINGUAN_LIST
 * to the main-thread handler, where arg1 picks which list to refresh. History entries come from
 * numbered shared-preference keys, and tapping one copies it into the search box through
 * InputListener.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import ldq.musicguitartunerdome.adapter.QinGuanSearchAdapter;
import ldq.musicguitartunerdome.adapter.QinGuanSearchHistoryAdapter;
import ldq.musicguitartunerdome.adapter.QinGuanSearchHttpAdapter;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.QinGuanDetailResult;
import ldq.musicguitartunerdome.bean.SongBean;
import ldq.musicguitartunerdome.widget.AutoLineFeedLayoutManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class QinGuanSearchActivity extends BaseActivity {
    private ImageView iv_back;
    private RecyclerView rv_search, rv_search_history, rv_search_http;
    private QinGuanSearchAdapter searchAdapter;
    private QinGuanSearchHistoryAdapter searchHistoryAdapter;
    private QinGuanSearchHttpAdapter searchHttpAdapter;
    private EditText et_search;
    private QinGuanDetailResult result;
    private QinGuanDetailResult searchResult;
    private TextView btn_clear;
    private LinearLayout ll_search_history, ll_search,ll_history;
    private String editString = "";

    /**
     * Routes the list-update message. getDataList sets arg1 to 1, so search results go to
     * updateSearchUI. initData leaves arg1 at the Message default of 0, so the recommended list
     * goes to updateListUI.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Url.UPDATE_QINGUAN_LIST) {
                if (msg.arg1 == 1) {
                    updateSearchUI();
                } else {
                    updateListUI();
                }
            }
        }
    };
    /**
     * Handed to the history adapter. Setting the text fires afterTextChanged, which updates
     * editString and swaps the panels, but it does not send a request; the user still has to press
     * Enter.
     */
    private InputListener inputListener = new InputListener() {
        @Override
        public void input(String key) {
            et_search.setText(key);
        }
    };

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
    public void initEvent() {
        iv_back.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps editString in step with the box, because getDataList builds its filter
                // from this field rather than from the view.
                editString= s.toString();
                // Any non-empty text, even a lone space, shows the results panel. Only a fully
                // empty box brings back the history panel.
                if (!"".equals(editString)) {
                    ll_search_history.setVisibility(View.GONE);
                    ll_search.setVisibility(View.VISIBLE);

                } else {
                    ll_search_history.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                }
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                        // Only Enter key events are handled. An editor action that arrives with a
                        // null KeyEvent returns false, so it is left to the default handling.
                        if (keyEvent !=null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()){
                            // An Enter press delivers both a down and an up event. The up (and any
                            // other action) is consumed without work, so one press sends exactly
                            // one request.
                            if(keyEvent.getAction() != KeyEvent.ACTION_DOWN){
                                return true;
                            }
                            getDataList();
                            return true;
                        }
                        return false;
                    }
                }
        );
    }

    private void updateListUI() {
        // result is replaced by each parsed response. When its data is null the adapter keeps
        // whatever list it already shows.
        if (result.getData() != null) {
            searchAdapter.setList(result.getData());
        }
    }

    private void updateSearchUI() {
        // Checks only the response object, so a reply whose data is null still passes null to the
        // results adapter.
        if (searchResult != null) {
            searchHttpAdapter.setList(searchResult.getData());
        }
    }

    @Override
    public void initData() {
        // Starts with an empty result object so the field is non-null before any response arrives.
        result = new QinGuanDetailResult();
        AutoLineFeedLayoutManager linearLayoutManager = new AutoLineFeedLayoutManager(this, true);
        rv_search.setLayoutManager(linearLayoutManager);
        searchAdapter = new QinGuanSearchAdapter(this);
        // Adds 10 pixels below every item of the recommended list.
        rv_search.addItemDecoration(new SpaceItemDecoration(10));
        rv_search.setAdapter(searchAdapter);

        SongBean bean = new SongBean();
        // Each KeyArrBean pairs a clause containing "?" with the value for it. Gson serialises the
        // list under key_arr as the request body.
        SongBean.KeyArrBean arrBean = new SongBean.KeyArrBean();
        arrBean.setKeyword(" recommend = ?");
        arrBean.setValue("1");

        List<SongBean.KeyArrBean> list = new ArrayList<>();
        list.add(arrBean);
        bean.setKey_arr(list);
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        // Created here and filled inside the callback. Its arg1 stays 0, which selects
        // updateListUI in the handler.
        Message msg = new Message();
        HttpUtil.api().asyncJSONPost(this, "https://tuner.example/api/list/violin_shops", json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The handler applies the result to the views. If parsing throws, the stack trace
                // is printed and no message is sent, so the list stays empty. A network failure
                // does nothing at all.
                String s = response.body().string();
                try {
                    result = gson.fromJson(s, QinGuanDetailResult.class);
                    msg.what = Url.UPDATE_QINGUAN_LIST;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Loaded here and again in onResume, so history written by other screens appears on
        // return.
        updateHistory();


        rv_search_http.setLayoutManager(new LinearLayoutManager(this));
        searchHttpAdapter = new QinGuanSearchHttpAdapter(this);



        rv_search_http.setAdapter(searchHttpAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Writes empty strings to keys 0 through 4, then reloads. updateHistory stops at the
            // first empty key, so emptying key 0 alone already makes the shown list empty.
            case R.id.btn_clear:
                SharedPreferences sp2 = getSharedPreferences("MusicGuitarTuner", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp2.edit();
                editor.putString("qg_search_history4", "");
                editor.putString("qg_search_history3", "");
                editor.putString("qg_search_history2", "");
                editor.putString("qg_search_history1", "");
                editor.putString("qg_search_history0", "");
                editor.apply();
                updateHistory();
                break;
        }
    }

    /**
     * Sends three clauses. The name is matched with "%" on both sides, so typing "abc" sends the
     * value "%abc%". The other two clauses require enable 1 and status 5.
     */
    private void getDataList() {
            SongBean bean = new SongBean();
            SongBean.KeyArrBean arrBean = new SongBean.KeyArrBean();
            SongBean.KeyArrBean arrBean1 = new SongBean.KeyArrBean();
            SongBean.KeyArrBean arrBean2 = new SongBean.KeyArrBean();
            arrBean.setKeyword("name like ?");
            arrBean.setValue("%"+editString+"%");
            arrBean1.setKeyword("enable = ?");
            arrBean1.setValue("1");
            arrBean2.setKeyword("status = ?");
            arrBean2.setValue("5");

            List<SongBean.KeyArrBean> list = new ArrayList<>();
            list.add(arrBean);
            list.add(arrBean1);
            list.add(arrBean2);
            bean.setKey_arr(list);
            Gson gson = new Gson();
            String json = gson.toJson(bean);
            Message msg = new Message();
            HttpUtil.api().asyncJSONPost(this, "https://tuner.example/api/list/violin_shops", json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String s = response.body().string();
                    try {
                        searchResult = gson.fromJson(s, QinGuanDetailResult.class);
                        msg.what = Url.UPDATE_QINGUAN_LIST;
                        // Marks the message as a search reply so the handler refreshes the results
                        // list instead of the recommended list.
                        msg.arg1 =1;
                        handler.sendMessage(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Rebuilds the adapter on every call. It reads keys qg_search_history0 to qg_search_history9
     * in order and stops at the first empty one. For example, with keys 0 and 1 set and key 2
     * empty it shows two entries with the panel visible; with key 0 empty it shows none and hides
     * the panel. Keys after a gap are never read.
     */
    public void updateHistory() {
        rv_search_history.setLayoutManager(new LinearLayoutManager(this));
        searchHistoryAdapter = new QinGuanSearchHistoryAdapter(this, inputListener);
        rv_search_history.setAdapter(searchHistoryAdapter);
        List<String> list = new ArrayList<>();
        SharedPreferences sp2 = getSharedPreferences("MusicGuitarTuner", Context.MODE_PRIVATE);
        for (int i = 0; i < 10; i++) {
            String history = sp2.getString("qg_search_history"+i,"");
            if (!history.equals("")) {
                list.add(history);
                ll_history.setVisibility(View.VISIBLE);
            }else {
                if(i==0){
                ll_history.setVisibility(View.GONE);
                }
                break;
            }
        }
        searchHistoryAdapter.setList(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending list-update messages so no view is touched after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getLayoutFile() {
        return R.layout.qinguan_search;
    }

    /**
     * Lets the history adapter pass a tapped entry back to this screen.
     */
    public interface InputListener {
        void input(String key);
    }

    /**
     * Sets only the bottom offset of each item, so the spacing appears between rows and below the
     * last one.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public  SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;

        }
    }
}
