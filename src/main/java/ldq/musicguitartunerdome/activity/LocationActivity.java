/*
 * Lets the user pick a city from a list read once from a bundled CSV asset. The full list feeds an
 * alphabet-indexed view. Typing rebuilds a filtered list in a separate RecyclerView, which
 * replaces the index view until the field is empty again. A pick from either list goes through
 * choose, which stores the city and province in SPUtils store 1, returns the city name as
 * RESULT_OK and closes the screen.
 */
package ldq.musicguitartunerdome.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.adapter.CityAdapter;
import ldq.musicguitartunerdome.adapter.SearchCityAdapter;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.bean.CityBean;
import ldq.musicguitartunerdome.util.SPUtils;
import me.yokeyword.indexablerv.IndexableLayout;

/**
 * 选择城市：按首字母索引的城市列表与搜索，选中后保存当前城市与省份，并以 extra "city" 返回
 */
public class LocationActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_current;
    private EditText et_search;
    private RecyclerView rv_search;
    private IndexableLayout indexableLayout;
    private CityAdapter cityAdapter;
    private SearchCityAdapter searchCityAdapter;
    /** 全部城市 (assets/cities.csv: 城市,省份,拼音) */
    private List<CityBean> cities = new ArrayList<>();
    /** 当前搜索结果 */
    private List<CityBean> searchList = new ArrayList<>();

    @Override
    public int getLayoutFile() {
        return R.layout.activity_location;
    }

    @Override
    public void initSetting() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);
    }

    @Override
    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_current = findViewById(R.id.tv_current);
        et_search = findViewById(R.id.et_search);
        rv_search = findViewById(R.id.rv_search);
        indexableLayout = findViewById(R.id.indexable_layout);
    }

    @Override
    public void initEvent() {
        iv_back.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    @Override
    public void initData() {
        // A missing "city" extra shows an empty label.
        String city = intent.getStringExtra("city");
        tv_current.setText(city == null ? "" : city);
        // The file is read before setDatas, so the index view receives the full list.
        readCities();
        cityAdapter = new CityAdapter(this);
        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        indexableLayout.setAdapter(cityAdapter);
        cityAdapter.setDatas(cities);
        // The clicked entity is passed directly, so choose does not depend on indexed or original
        // positions.
        cityAdapter.setOnItemContentClickListener((v, originalPosition, currentPosition, entity) -> choose(entity));
        searchCityAdapter = new SearchCityAdapter(this, searchList);
        // position refers to the list last given to setList, which is the current searchList.
        searchCityAdapter.setOnItemClickListener((v, position) -> choose(searchList.get(position)));
        rv_search.setLayoutManager(new LinearLayoutManager(this));
        rv_search.setAdapter(searchCityAdapter);
    }

    private void readCities() {
        // try-with-resources closes the stream on every path. UTF-8 is named explicitly, so the
        // Chinese names decode the same on any device default charset.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("cities.csv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines with fewer than three fields are skipped, and fields after the third are
                // ignored. split drops trailing empty strings, so "a,b," yields only 2 fields and
                // is skipped.
                String[] f = line.split(",");
                if (f.length < 3) continue;
                CityBean bean = new CityBean();
                bean.setCity(f[0]);
                bean.setProvince(f[1]);
                bean.setPinyin(f[2]);
                cities.add(bean);
            }
        } catch (IOException e) {
            // On a read error, the cities read so far are kept; the list may be empty.
            e.printStackTrace();
        }
    }

    /** 按城市名或拼音前缀过滤；空输入时显示索引列表 */
    private void search(String key) {
        searchList = new ArrayList<>();
        if (key.length() > 0) {
            for (CityBean bean : cities) {
                // A city matches on a substring anywhere in its name, but pinyin only on a prefix
                // of the lower-cased key. For example, "sh" matches pinyin starting with "sh", and
                // 门 matches any name containing it. Pinyin stored with capitals never matches a
                // prefix.
                if (bean.getCity().contains(key) || bean.getPinyin().startsWith(key.toLowerCase())) {
                    searchList.add(bean);
                }
            }
        }
        searchCityAdapter.setList(searchList);
        // The two views swap visibility, so exactly one list shows: results while a key is
        // present, the index otherwise.
        rv_search.setVisibility(key.length() > 0 ? View.VISIBLE : View.GONE);
        indexableLayout.setVisibility(key.length() > 0 ? View.GONE : View.VISIBLE);
    }

    private void choose(CityBean bean) {
        SPUtils sp = new SPUtils(this, 1);
        // City and province are written together and saved in a single commit.
        sp.put(Url.CURRENT_CITY, bean.getCity());
        sp.put(Url.CURRENT_AREA, bean.getProvince());
        sp.commit();
        // The result uses the same "city" key that this screen reads on entry.
        setResult(RESULT_OK, new Intent().putExtra("city", bean.getCity()));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
