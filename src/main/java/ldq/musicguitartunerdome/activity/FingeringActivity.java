/*
 * Shows a grid of fingering entries filtered by stroke count. The user picks the count with one of
 * twelve radio buttons, and the list is fetched from the server. initView binds an adapter over an
 * empty result. initEvent wires the clicks and loads stroke 1. Each click calls getStrokeList,
 * which posts a JSON query. The reply is parsed on the network callback and handed to the Handler,
 * which pushes the data into the adapter. The share button checks file permission first, and opens
 * the share dialog either at once or after the permission result comes back.
 */
package ldq.musicguitartunerdome.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.adapter.FingeringAdapter;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.CommonBean;
import ldq.musicguitartunerdome.bean.FingeringResult;
import ldq.musicguitartunerdome.custom.ShareDialog;
import ldq.musicguitartunerdome.custom.TipSettingDialog;
import ldq.musicguitartunerdome.util.PermissonUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FingeringActivity extends BaseActivity {

    private ImageView iv_share,ivBack;
    private RadioButton radioBtn1,radioBtn2,radioBtn3,radioBtn4,radioBtn5,radioBtn6,radioBtn7,radioBtn8,
            radioBtn9,radioBtn10,radioBtn11,radioBtn12;
    private GridView gvStroke;
    private FingeringAdapter adapter;
    /**
     * Stroke count of the list last requested; 0 means none yet, so the first request for stroke 1
     * is never skipped.
     */
    private int stroke=0;
    /**
     * Holds the latest parsed reply; the network callback replaces it and checkData reads it later
     * on the Handler's thread.
     */
    private FingeringResult result;



    @Override
    public int getLayoutFile() {
        return R.layout.activity_fingering;
    }

    @Override
    public void initSetting() {
        setStatusBar();
    }

    @Override
    public void initView() {
        iv_share=findViewById(R.id.iv_share);
        ivBack=findViewById(R.id.iv_back);
        radioBtn1=findViewById(R.id.radio1);
        radioBtn2=findViewById(R.id.radio2);
        radioBtn3=findViewById(R.id.radio3);
        radioBtn4=findViewById(R.id.radio4);
        radioBtn5=findViewById(R.id.radio5);
        radioBtn6=findViewById(R.id.radio6);
        radioBtn7=findViewById(R.id.radio7);
        radioBtn8=findViewById(R.id.radio8);
        radioBtn9=findViewById(R.id.radio9);
        radioBtn10=findViewById(R.id.radio10);
        radioBtn11=findViewById(R.id.radio11);
        radioBtn12=findViewById(R.id.radio12);
        gvStroke=findViewById(R.id.gv_stroke);
        // An empty result gives the adapter its starting list, so the grid has data to bind before
        // any reply arrives.
        result=new FingeringResult();

        adapter=new FingeringAdapter(this,result.getData());

        gvStroke.setAdapter(adapter);


    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_share:
                // If permission is not yet granted, sharing waits for onRequestPermissionsResult
                // to call toShareDialog.
                if (new PermissonUtils().checkFilePermission(this)) {
                    toShareDialog();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            // Each radio button asks for its own stroke count; radio12, labelled "12画以上", sends
            // 12.
            case R.id.radio1:
                getStrokeList(1);
                break;
            case R.id.radio2:
                getStrokeList(2);
                break;
            case R.id.radio3:
                getStrokeList(3);
                break;
            case R.id.radio4:
                getStrokeList(4);
                break;
            case R.id.radio5:
                getStrokeList(5);
                break;
            case R.id.radio6:
                getStrokeList(6);
                break;
            case R.id.radio7:
                getStrokeList(7);
                break;
            case R.id.radio8:
                getStrokeList(8);
                break;
            case R.id.radio9:
                getStrokeList(9);
                break;
            case R.id.radio10:
                getStrokeList(10);
                break;
            case R.id.radio11:
                getStrokeList(11);
                break;
            case R.id.radio12:
                getStrokeList(12);
                break;
            default:
        }
    }

    @Override
    public void initEvent() {
        radioBtn1.setText("1画");
        radioBtn2.setText("2画");
        radioBtn3.setText("3画");
        radioBtn4.setText("4画");
        radioBtn5.setText("5画");
        radioBtn6.setText("6画");
        radioBtn7.setText("7画");
        radioBtn8.setText("8画");
        radioBtn9.setText("9画");
        radioBtn10.setText("10画");
        radioBtn11.setText("11画");
        // The last button covers twelve or more strokes, while the query still sends the single
        // value 12.
        radioBtn12.setText("12画以上");

        iv_share.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        radioBtn1.setOnClickListener(this);
        radioBtn2.setOnClickListener(this);
        radioBtn3.setOnClickListener(this);
        radioBtn4.setOnClickListener(this);
        radioBtn5.setOnClickListener(this);
        radioBtn6.setOnClickListener(this);
        radioBtn7.setOnClickListener(this);
        radioBtn8.setOnClickListener(this);
        radioBtn9.setOnClickListener(this);
        radioBtn10.setOnClickListener(this);
        radioBtn11.setOnClickListener(this);
        radioBtn12.setOnClickListener(this);

        // Checking the first button and loading stroke 1 here gives the screen its first list
        // without a tap.
        radioBtn1.setChecked(true);
        getStrokeList(1);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 获取目录列表
     */
    private void getStrokeList(final int stroke) {
        // Tapping the button that is already selected sends no request, because the count matches
        // the one stored.
        if (this.stroke==stroke){
            return;
        }
        this.stroke=stroke;

        // The query asks for page 1 with up to 1000 rows and one filter; for radio 3 the filter is
        // keyword "class= ?" with value "3".
        CommonBean requestBean = new CommonBean();
        requestBean.setPage(1);
        requestBean.setRow(1000);
        List<CommonBean.KeyArrBean> key_arr = new ArrayList<>();

        CommonBean.KeyArrBean keyArrBean = new CommonBean.KeyArrBean();
        keyArrBean.setKeyword("class= ?");
        keyArrBean.setValue(String.valueOf(stroke));
        key_arr.add(keyArrBean);

        requestBean.setKey_arr(key_arr);
        final Gson gson = new Gson();
        String request_data = gson.toJson(requestBean);
        // The Message is created here and captured by the callback, so each request sends at most
        // one message.
        final Message message=new Message();
        HttpUtil.api().asyncJSONPost(this, Url.FINGERING_LIST, request_data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On network failure the exception text becomes the toast shown by the Handler.
                message.what=Url.ERROR_INFO;
                message.obj=e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // If the body does not parse as FingeringResult, the exception is only printed, no
                // message is sent and the grid keeps its old list.
                String responseStr = response.body().string();
                try {
                    result = gson.fromJson(responseStr, FingeringResult.class);
                    message.what=1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // 格式不对
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Built without an explicit Looper, it runs on the thread that created the activity, so
     * adapter and toast updates happen there and not on the network callback.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    checkData();
                    break;
                case Url.ERROR_INFO:
                    showToast((String)msg.obj);
                    break;

                    default:

                        break;
            }
        }
    };

    private void checkData() {
        if (result!=null){
            // Only a reply with error_code 0 and error_msg "ok" replaces the grid's list; any
            // other reply leaves it unchanged.
            if (result.getError_code()==0 && "ok".equals(result.getError_msg())){
                adapter.setList(result.getData());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops checkData or a toast from running after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    protected void setStatusBar() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.nav_bg_color),true);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handled only on API 23 and later, and only for the file request
        // code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == PermissonUtils.FILE_CODE) {
                // A denial where no rationale should be shown sends the user to TipSettingDialog;
                // a grant, or an empty result array, goes on to sharing.
                if (grantResults.length>0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[0])){
                        new TipSettingDialog().show(this,requestCode);
                    }
                } else {
                    toShareDialog();
                }
            }
        }
    }

    private void toShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.getShareImage(4,0);
    }
}
