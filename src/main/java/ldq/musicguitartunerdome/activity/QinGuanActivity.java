/*
 * Shows shops for one city in two lists, current-city shops and nearby shops, and loads more
 * nearby shops page by page as the user scrolls. On start, the saved city is read and, if location
 * permission is held, the last known network position is turned into a city name by the Geocoder
 * before the first request is sent. getDataList posts a JSON query of page, row and city, and the
 * OkHttp callback hands the parsed reply to the main-thread handler, which passes it to checkData
 * to fill the adapters. The fields page, isReq, loading and serial together decide whether a reply
 * is shown and whether scrolling may ask for the next page. Picking a city in LocationActivity
 * clears both lists and reloads from page 1.
 */
package ldq.musicguitartunerdome.activity;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.adapter.CurrentAdapter;
import ldq.musicguitartunerdome.adapter.NearAdapter;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.QinBean;
import ldq.musicguitartunerdome.bean.QinResult;
import ldq.musicguitartunerdome.custom.ShareDialog;
import ldq.musicguitartunerdome.custom.TipSettingDialog;
import ldq.musicguitartunerdome.util.PermissonUtils;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 琴馆
 */

public class QinGuanActivity extends BaseActivity implements NestedScrollView.OnScrollChangeListener {
    private ImageView iv_share;
    private ImageView iv_back;
    private RecyclerView rv_current;
    private RecyclerView rv_near;
    private TextView tv_search;
    private TextView tvCurrentCity;
    private TextView tv_current;
    private TextView tv_near;
    private TextView tv_apply;
    private NestedScrollView nsView;
    private ImageView iv_rz;

    private LocationManager locationManager;
    /**
     * Set from the last known network location in getPosition and kept at 0.0 when none is
     * available.
     */
    private double latitude = 0.0; // 纬度
    private double longitude = 0.0; // 经度
    /**
     * Sent as the query's city. It starts from the saved value and is overwritten by the geocoded
     * city or by the one picked in LocationActivity.
     */
    private String currentCity = "";  //当前城市
    private CurrentAdapter cAdapter;
    private NearAdapter nAdapter;
    private QinResult result;
    private LinearLayoutManager cLinearLayoutManager;
    private LinearLayoutManager nLinearLayoutManager;
    /**
     * Page number of the most recent request. It is raised before each scroll-triggered request,
     * so checkData reads a value above 1 as an append.
     */
    private int page = 1;
    /**
     * Page size sent with every query.
     */
    private int row = 10;
    /**
     * Cleared by checkData when a nearby page comes back shorter than a full page, and set again
     * by clearData. While it is false, scrolling sends no more requests.
     */
    private boolean isReq = true;   //此次请求是否有效
    /** A list request is on its way: scrolling asks for no further page until the latest is answered. */
    private boolean loading;
    /** Counts the list requests; only the reply to the latest one is shown. */
    private int serial;

    @Override
    public void initSetting() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color), true);// 导航栏——颜色
    }

    @Override
    public int getLayoutFile() {
        return R.layout.activity_qinguan;
    }

    @Override
    public void initView() {
        iv_share = findViewById(R.id.iv_share);
        iv_back = findViewById(R.id.iv_back);
        rv_current = findViewById(R.id.rv_current);
        rv_near = findViewById(R.id.rv_near);
        tv_search = findViewById(R.id.tv_search);
        tvCurrentCity = findViewById(R.id.tv_current_city);
        tv_current = findViewById(R.id.tv_current);
        tv_near = findViewById(R.id.tv_near);
        tv_apply = findViewById(R.id.tv_apply);
        nsView = findViewById(R.id.ns_view);
        iv_rz = findViewById(R.id.iv_rz);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void initEvent() {
        iv_share.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tvCurrentCity.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        nsView.setOnScrollChangeListener(this);
        iv_rz.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Holds an empty string when no city has been saved yet, and getPosition relies on that to
        // decide whether to query without a location.
        SPUtils spUtils = new SPUtils(this, 1);
        pu = new PermissonUtils();
        currentCity = (String) spUtils.get(Url.CURRENT_CITY, "");
        // Runs before the adapters below are created. Any reply still arrives later through the
        // handler, so checkData finds the adapters ready.
        getMyLocation();
        cLinearLayoutManager = new LinearLayoutManager(this);
        nLinearLayoutManager = new LinearLayoutManager(this);
        rv_current.setLayoutManager(cLinearLayoutManager);
        rv_near.setLayoutManager(nLinearLayoutManager);
        cAdapter = new CurrentAdapter(this);
        nAdapter = new NearAdapter(this);
        rv_current.setAdapter(cAdapter);
        rv_near.setAdapter(nAdapter);
        // With nested scrolling off, both lists scroll as part of the outer NestedScrollView, and
        // that view's scroll listener drives paging.
        rv_current.setNestedScrollingEnabled(false);
        rv_near.setNestedScrollingEnabled(false);
    }

    /**
     * Messages: 2 means a search response parsed into msg.obj, 3 means the request failed with
     * msg.obj as text (for both, arg1 is the request's serial), 9 means msg.obj is a {latitude,
     * longitude} array. Being created on the main thread, the handler runs these on the main
     * thread even when the request callback does not.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // A reply to an older request (another city, or a page before a reset) is dropped.
                    if (msg.arg1 == serial) {
                        loading = false;
                        result = (QinResult) msg.obj;
                        checkData();
                    }
                    break;
                case Url.ERROR_INFO:
                    if (msg.arg1 == serial) loading = false;
                    showToast((String) msg.obj);
                    break;
                case Url.UPDATE_LOCATION:
                    double[] location = (double[]) msg.obj;
                    updateLocation(location);
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // When the permission is not yet held, the FILE_CODE case of
                // onRequestPermissionsResult opens the share dialog after the user answers.
                if (pu.checkFilePermission(this)) {
                    toShareDialog();
                }
                break;
            case R.id.tv_search:
                startActivity(QinGuanSearchActivity.class);
                break;
            case R.id.tv_current_city:
                intent = new Intent(this, LocationActivity.class);
                intent.putExtra("city", currentCity);
                intent.putExtra("flag", 0);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_rz:
                intent = new Intent(this, CommonDetailaActivity.class);
                intent.putExtra("flag", 10);
                intent.putExtra("id", 7);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Read only on RESULT_OK. The lists are reloaded even when the same city comes
                    // back.
                    if (!currentCity.equals(intent.getExtras().getString("city"))) {
                        currentCity = intent.getExtras().getString("city");
                        tvCurrentCity.setText(currentCity);
                    }
                    // Resets page to 1 and isReq before the request, so the reply is treated as a
                    // first page and replaces both lists.
                    clearData();
                    nsView.fling(0);
                    nsView.smoothScrollTo(0, 0);
                    getDataList(page);
                }
                break;
        }
    }


    /**
     * 获取地理位置
     */
    private PermissonUtils pu;

    private void getMyLocation() {
        // getPosition must run before getDataList, since geocoding updates currentCity
        // synchronously and the query reads it. When the saved city is set but no location is
        // known, getPosition already sends a request; this second one raises serial, so only its
        // reply is shown.
        if (pu.checkLocationPermission(this)) {
            getPosition();
            getDataList(page);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissonUtils.LOCATION_CODE:
                // An empty array makes the updateLocation call at the end of this case do nothing.
                // The city label changes only through getPosition.
                double[] location = new double[]{};
                if (ActivityCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                        permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    getPosition();
                    getDataList(page);
                } else {
                    // A false answer after a denial means the system will not show the prompt
                    // again, so TipSettingDialog is shown instead.
                    boolean isResult = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                    if (!isResult) {
                        TipSettingDialog dialog = new TipSettingDialog();
                        dialog.show(this, requestCode);
                    }
                }
                updateLocation(location);
                break;
            case PermissonUtils.FILE_CODE:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    boolean isResult = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                    if (!isResult) {
                        TipSettingDialog dialog = new TipSettingDialog();
                        dialog.show(this, requestCode);
                    }
                } else {
                    toShareDialog();
                }
                break;
        }
    }

    /**
     * 获取当前位置
     */
    private void getPosition() {
        // Proceeds when at least one of the two location permissions is granted, and does nothing
        // when both are denied.
        if (ActivityCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        } else {
            // Gives null when the network provider has no cached fix. In that case the saved city,
            // if any, is used for a first-page query.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                updateLocation(new double[]{latitude, longitude});
            } else {
                if (!TextUtils.isEmpty(currentCity)) {
                    page = 1;
                    getDataList(page);
                }
            }
        }
    }

    private void updateLocation(double[] locations) {
        if (locations.length > 0) {
            Geocoder gc = new Geocoder(getApplicationContext());
            List<Address> locationList = null;
            try {
                // An IOException leaves locationList null, so currentCity keeps its value and is
                // simply shown again below.
                locationList = gc.getFromLocation(locations[0], locations[1], 1);
            } catch (IOException e) {
            }
            if (locationList != null && locationList.size() > 0) {
                // Choosing the city: prefer the sub-admin area if it contains 市; otherwise use the
                // locality if that contains 市; otherwise fall back to the sub-admin area. For
                // example, a sub-admin area without 市 and a locality with it gives the locality. A
                // null or empty sub-admin area gives the locality, which may itself be null.
                String city = locationList.get(0).getSubAdminArea();
                if (city != null && !"".equals(city)) {
                    int index = city.indexOf("市");
                    if (index != -1) {
                        currentCity = city;
                    } else {
                        if (locationList.get(0).getLocality() != null && locationList.get(0).getLocality().indexOf("市") != -1) {
                            currentCity = locationList.get(0).getLocality();
                        } else {
                            currentCity = city;
                        }
                    }
                } else {
                    currentCity = locationList.get(0).getLocality();
                }
            }
            tvCurrentCity.setText(currentCity);
        }
    }

    /**
     * 获取数据
     */
    private void getDataList(int page) {
        // The parameter shadows the page field. Callers either pass the field or raise it first,
        // so both hold the same value.
        QinBean queryBean = new QinBean();
        queryBean.setPage(page);
        queryBean.setRow(row);
        queryBean.setCity(currentCity);
        Gson gson = new Gson();
        String loginJson = gson.toJson(queryBean);
        // The message is made on the calling thread and filled in by whichever callback runs, so
        // it carries the serial of this exact request.
        final Message message = new Message();
        // Raising serial at send time makes every earlier request stale. The handler then ignores
        // a reply whose arg1 no longer matches.
        message.arg1 = ++serial;
        // Stays true until the handler receives the reply or failure carrying the current serial.
        loading = true;
        // The callback may run off the main thread, so results go through the handler rather than
        // touching views here.
        HttpUtil.api().asyncJSONPost(this, "https://tuner.example/api/searchviolinshops", loginJson, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // A body that fails to parse is answered as a failure, so the screen keeps its
                // previous state and scrolling may load on.
                try {
                    message.obj = gson.fromJson(result, QinResult.class);
                    message.what = 2;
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

    /**
     * Reads the result field, set from the latest reply. A first page (page <= 1) replaces both
     * lists, and a later page only appends nearby shops. A nearby list shorter than 10, the row
     * size, is taken as the last page and stops further loads.
     */
    private void checkData() {
        // A reply counts as good only with error code 0 and message "ok". Anything else leaves the
        // lists as they were.
        if (result != null && result.getError_code() == 0 && "ok".equals(result.getError_msg())) {
            if (page <= 1) {
                if (result.getData().getCurrent() != null && result.getData().getCurrent().size() > 0) {
                    // tv_current and rv_current take turns: the text shows only when the
                    // current-city list is null or empty.
                    tv_current.setVisibility(View.GONE);
                    rv_current.setVisibility(View.VISIBLE);
                    cAdapter.setList(result.getData().getCurrent());
                } else {
                    tv_current.setVisibility(View.VISIBLE);
                    rv_current.setVisibility(View.GONE);
                }
                if (result.getData().getNearby() != null && result.getData().getNearby().size() > 0) {
                    tv_near.setVisibility(View.VISIBLE);
                    tv_apply.setVisibility(View.VISIBLE);
                    rv_near.setVisibility(View.VISIBLE);
                    if (result.getData().getNearby().size() < 10) {
                        isReq = false;
                    }
                    nAdapter.setList(result.getData().getNearby());
                } else {
                    tv_near.setVisibility(View.GONE);
                    tv_apply.setVisibility(View.GONE);
                    rv_near.setVisibility(View.GONE);
                }
            } else {
                // On later pages the current-city list is left untouched, and an empty nearby page
                // adds nothing and does not clear isReq.
                if (result.getData().getNearby() != null && result.getData().getNearby().size() > 0) {
                    if (result.getData().getNearby().size() < 10) {
                        isReq = false;
                    }
                    nAdapter.addList(result.getData().getNearby());
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the messages queued so far, so replies already posted do not reach views of a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View view = v.getChildAt(0);
        // The bottom is reached when the scroll offset equals content height minus viewport
        // height. For example, content 2400 and viewport 1600 match at scrollY 800.
        if (scrollY == (view.getMeasuredHeight() - v.getMeasuredHeight())) {
            // loading keeps repeated scroll events at the bottom from sending the same next page
            // twice.
            if (isReq && !loading) {
                getDataList(++page);
            }
        }
    }

    /**
     * 清理原来数据
     */
    private void clearData() {
        // Empties the nearby and current lists held in the last result, then refreshes both
        // adapters.
        cLinearLayoutManager.removeAllViews();
        nLinearLayoutManager.removeAllViews();
        if (result != null && result.getData() != null) {
            if (result.getData().getCurrent() != null) {
                result.getData().getCurrent().clear();
            }
            if (result.getData().getNearby() != null) {
                result.getData().getNearby().clear();
            }
        }
        cAdapter.notifyDataSetChanged();
        nAdapter.notifyDataSetChanged();
        // Together with isReq, this lets the reload that follows replace the lists and resume
        // paging.
        page = 1;
        isReq = true;
    }

    /**
     * 分享dialog
     */
    private void toShareDialog() {
        // Opened only after the file permission check in onClick or the FILE_CODE permission
        // result.
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.getShareImage(5, 0);
    }
}
