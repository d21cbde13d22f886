/*
 * Drives the settings screen: it shows the cache size and lets the user clear it, shows the
 * installed version, asks a server whether a newer one exists, and offers logout when a token is
 * stored. initView binds the views, initEvent attaches listeners and creates sp, and initData
 * loads data, so initData needs both of the others to have run first. The version check posts its
 * parsed JSON reply through handler, and checkData then runs on the main thread to set isLatest,
 * latestName and url and to show the red dot. Tapping the update row reads those fields to open
 * the update dialog and start the download. File-access and install permission answers come back
 * through onRequestPermissionsResult and onActivityResult.
 */
package ldq.musicguitartunerdome.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;

import java.io.IOException;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.BaseActivity;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.VersionResult;
import ldq.musicguitartunerdome.custom.TipSettingDialog;
import ldq.musicguitartunerdome.util.CacheData;
import ldq.musicguitartunerdome.util.MyClickableSpan;
import ldq.musicguitartunerdome.util.PermissonUtils;
import ldq.musicguitartunerdome.util.SPUtils;
import ldq.musicguitartunerdome.util.Version;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSettingActivity extends BaseActivity{
    private ImageView iv_back;
    private LinearLayout llClear,llUpdate,llExit;
    private TextView tv_cache,tv_version,tv_content;

    // update state
    private boolean isLatest = true;// whether the installed version is the latest
    private ImageView ivRedDot;// red dot shown when an update is available
    /**
     * Filled by getLocalVersion; the update dialog's confirm button does nothing unless this is
     * above zero.
     */
    private int code;// local version code
    private String name;// local version name
    private String latestName;// version name of the available update
    /**
     * Stays empty until checkData sees a newer version; update passes it to Version together with
     * latestName.
     */
    private String url = "";// download link of the available update

    /**
     * Written by the network callback and read by checkData only after the handler message arrives
     * on the main thread.
     */
    private VersionResult result;
    private Dialog mDialog;

    private SPUtils sp;
    /**
     * Zero or less keeps the clear row disabled; it is set back to 0 after a successful clear.
     */
    private double size;// cache size in MB
    private CacheData cacheData;

    private int INSTALL_APK_REQUESTCODE = 1;

    private PermissonUtils pu;
    @Override
    public void initSetting() {
        StatusBarCompat.setStatusBarColor(SystemSettingActivity.this, getResources().getColor(R.color.nav_bg_color), true);

    }

    @Override
    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        llClear = findViewById(R.id.ll_clear_cache);
        llUpdate = findViewById(R.id.ll_update);
        llExit = findViewById(R.id.ll_exit_login);
        tv_cache = findViewById(R.id.tv_cache);
        tv_version = findViewById(R.id.tv_version);
        tv_content = findViewById(R.id.tv_content);
        ivRedDot = findViewById(R.id.iv_red_dot);
    }

    @Override
    public void initEvent() {
        // isLogin and exitActivity both read sp, so it has to exist before initData calls isLogin.
        sp = new SPUtils(this, 0);
        iv_back.setOnClickListener(this);
        llClear.setOnClickListener(this);
        llClear.setEnabled(false);// disabled until a cache size is known
        llUpdate.setOnClickListener(this);
        llExit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        pu = new PermissonUtils();

        cacheData = new CacheData(this);
        // Fills tv_cache and enables the clear row only when the size is above zero.
        getFileSize();
        String localVersion = getLocalVersion();
        if (!"".equals(localVersion)){
            updateUI(localVersion);
        }

        // check whether an update is available
        if (!"".equals(localVersion)){
            // Runs asynchronously, so isLatest stays true until the reply is handled and tapping
            // the update row only shows the toast.
            checkVersion();
        }
        // logout button
        if (isLogin()){
            // This is the only place the logout row is made visible, and it happens only when a
            // non-empty token is stored.
            llExit.setVisibility(View.VISIBLE);
        }
        String headContent = "\u300a\u7528\u6237\u534f\u8bae\u300b \u4e28\u300a\u9690\u79c1\u653f\u7b56\u300b";
        // The string has fourteen characters, so the first span covers indices 0 to 5 and the
        // second covers 8 to 13, leaving the two characters at 6 and 7 unlinked; MyClickableSpan
        // receives 1 for the first link and 2 for the second.
        SpannableStringBuilder spannedString = new SpannableStringBuilder(headContent);
        // user agreement
        spannedString.setSpan(new MyClickableSpan(this, 1), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // privacy policy
        spannedString.setSpan(new MyClickableSpan(this, 2), 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the spans would still be drawn, but taps on them would not
        // reach the click handlers.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(spannedString);
    }

    @Override
    protected void onDestroy() {
        // Drops any version-check or error message still queued so it is not handled after the
        // screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_clear_cache:
                clearDialog();
                break;
            case R.id.ll_update:
                // isLatest stays true unless checkData reads a state of false, so a failed request
                // or an error reply also leads to the toast.
                if (isLatest){
                    showToast("\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\uff01");
                }else {
                    // When checkFile2Permission returns false the dialog is not shown; the
                    // FILE2_CODE branch in onRequestPermissionsResult only handles denial, so
                    // after granting access the user has to tap the row again.
                    if (pu.checkFile2Permission(this)){
                        showUpdateDialog();
                    }
                }

                break;
            case R.id.ll_exit_login:
                exitDialog();
                break;
            default:

                break;

        }
    }

    /**
     * Clears the cache.
     * @return whether the cache was cleared
     */
    private boolean clearMyCache(){
        // Returns CacheData's result, and the caller resets size and the label only when this is
        // true.
        return cacheData.clearAllCache(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Reads the cache size, shows it and updates whether it can be cleared.
     */
    private void getFileSize(){
        size = cacheData.getCacheSize();
        // The double is printed as is, so 2.5 shows as 2.5MB and 0 shows as 0.0MB.
        tv_cache.setText(size + "MB");
        setStatus();
    }
    /**
     * Enables llClear only when there is something to clear.
     */
    private void setStatus(){
        // Zero or a negative size disables the row, so the clear dialog cannot open when there is
        // nothing to clear.
        if (size > 0){
            llClear.setEnabled(true);
        }else {
            llClear.setEnabled(false);
        }
    }

    /**
     * Reads the local version information.
     * @return the local version name
     */
    private String getLocalVersion(){
        PackageManager pm = this.getPackageManager();
        PackageInfo info;
        try {
            // Flag 0 requests the basic package info, which is enough to read versionCode and
            // versionName.
            info = pm.getPackageInfo(this.getPackageName(), 0);
            code = info.versionCode;
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails, code and name keep the values they already had.
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Shows the version.
     * @param version version name
     */
    private void updateUI(String version){
        tv_version.setText("\u7248\u672c" + version);
    }

    private void showUpdateDialog(){

        // Inflated with a null parent because the AlertDialog attaches the view itself through
        // setView.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final TextView tvCancel = linearLayout.findViewById(R.id.tv_cancel);
        final TextView tvConfirm = linearLayout.findViewById(R.id.tv_confirm);

        builder.setView(linearLayout);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background lets only the layout's own drawing show around its
        // content.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm acts only when getLocalVersion filled a positive code and a non-empty
                // name; otherwise the dialog stays open.
                if (code > 0 && !"".equals(name)) {
                    // Android 8.0+ needs the permission to install packages
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        boolean isHasInstallPermission = isHasInstallPermissionWithO(SystemSettingActivity.this);
                        if (!isHasInstallPermission){
                            // 132 is the same request code matched in onRequestPermissionsResult
                            // and onActivityResult, where the install permission is checked again.
                            new TipSettingDialog().show(SystemSettingActivity.this, 132);
                        }else{
                            update();
                        }
                    }else {
                        update();
                    }
                    // The dialog closes after either branch, including the case where only the
                    // settings tip was shown.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog.cancel();
                    }

                }

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // file read/write permission
            case PermissonUtils.FILE2_CODE:
                // The length is checked before indexing because an interrupted permission request
                // can deliver an empty array.
                if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    // shouldShowRequestPermissionRationale returns false once the user has chosen
                    // not to be asked again, and only in that case does the settings tip appear; a
                    // plain denial shows nothing.
                    boolean must = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                    if (!must){
                        // user chose not to be asked again, point to the settings
                        new TipSettingDialog().show(this, requestCode);
                    }
                }
                break;
            // update permission
            case 132:
                if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    boolean must = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                    if (!must){
                        // user chose not to be asked again, point to the settings
                        new TipSettingDialog().show(this, requestCode);
                    }else {
                        update();
                    }

                }
                break;
        }

    }

    /**
     * Asks the user to allow installing packages from this app.
     */
    private void openAllowedPermission(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SystemSettingActivity.this);
        builder.setIcon(R.mipmap.logo);
        builder.setTitle("\u7248\u672c\u66f4\u65b0");
        builder.setMessage("\u672a\u907f\u514d\u7a0b\u5e8f\u5b89\u88c5\u5f02\u5e38\uff0c\u8bf7\u8bbe\u7f6e\u5e94\u7528\u6388\u6743");
        builder.setCancelable(false);
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setPositiveButton("\u53bb\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, INSTALL_APK_REQUESTCODE);
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            update();
        }else if(requestCode == 132){// returned from the install permission settings
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The value is read again because the user may have changed it in the system
                // settings, and the download starts only if installs are now allowed.
                boolean hasInstallPerm = getPackageManager().canRequestPackageInstalls();
                if (hasInstallPerm){
                    update();
                }
            }
        }
    }

    /**
     * Whether installing packages is allowed (Android 8.0+).
     */
    private boolean isHasInstallPermissionWithO(Context context){
        // A null context is treated as not allowed.
        if(context == null){
            return false;
        }
        // Called only on Android 8.0 and later, where canRequestPackageInstalls exists.
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * Downloads the installation package.
     */
    private void update(){
        // latestName and url are the values that checkData stored from the server reply.
        new Version(this, latestName, url).downLoadFile();
    }

    /**
     * Asks the server whether a newer version exists.
     */
    private void checkVersion(){
        JSONObject jsonObject = new JSONObject();
        try {
            // The server compares against the installed version name; if put throws, the request
            // is sent as an empty JSON object.
            jsonObject.put("version_name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Gson gson = new Gson();
        // One Message is built up front and filled by whichever callback runs, since an OkHttp
        // call ends in either a response or a failure, not both.
        final Message message = new Message();
        HttpUtil.api().asyncJSONPost(SystemSettingActivity.this, "https://update.example/api/checkversion", jsonObject.toString(), new okhttp3.Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, and the parsed result is handed over
                // through handler so that views are touched only on the main thread.
                String json = response.body().string();
                try {
                    result = gson.fromJson(json, VersionResult.class);
                    message.what = 1;
                    handler.sendMessage(message);
                }catch (Exception e){
                    // A parse failure sends no message, so isLatest stays true and no red dot
                    // appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // The error text reaches the user as a toast through the handler.
                message.what = Url.ERROR_INFO;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Evaluates the version check result.
     */
    private void checkData(){
        // A reply counts only when error_code is 0 and error_msg is exactly ok; anything else
        // leaves isLatest at true.
        if (result != null && result.getError_code() == 0
                && "ok".equals(result.getError_msg())){
            // A state of true means no update is offered; false takes the branch below and arms
            // the update row.
            isLatest = result.getData().isState();
            if (isLatest == false){
                // not the latest version
                latestName = result.getData().getInstaller().getVersion();
                url = result.getData().getInstaller().getUrl();
                ivRedDot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Created along with the activity on the main thread, so handleMessage runs there; what 1
     * means a parsed reply and Url.ERROR_INFO means a failed request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    checkData();
                    break;
                case Url.ERROR_INFO:
                    showToast((String) message.obj);
                    break;
            }
        }
    };

    private void clearDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_clear, null);
        Button btnCancel = inflate.findViewById(R.id.btn_cancel);
        Button btnComfirm = inflate.findViewById(R.id.btn_comfirm);

        builder.setView(inflate);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();

        btnComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clearMyCache()){
                    // After a successful clear the label shows 0.0MB, because String.valueOf(0.0)
                    // gives 0.0, and setStatus disables the row.
                    size = 0;
                    tv_cache.setText(String.valueOf(size) + "MB");
                    setStatus();
                }
                // The dialog closes whether or not the clear succeeded; on failure the old size
                // stays on screen.
                if(dialog != null){
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(dialog != null){
                    dialog.dismiss();
                    dialog.cancel();
                }

            }
        });
    }

    private void exitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        Button btnCancel = inflate.findViewById(R.id.btn_cancel);
        Button btnComfirm = inflate.findViewById(R.id.btn_comfirm);

        builder.setView(inflate);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();

        btnComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exitActivity wipes the stored data and finishes this screen, and then the dialog
                // is dismissed.
                exitActivity();
                if(dialog != null){
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(dialog != null){
                    dialog.dismiss();
                    dialog.cancel();
                }

            }
        });
    }

    /**
     * Logged in only when a non-empty token is stored.
     * @return login state
     */
    public Boolean isLogin(){
        // A missing key yields the empty default, so a fresh install counts as logged out.
        return !"".equals((String) sp.get("token", ""));
    }

    /**
     * Clears the stored data and login information.
     */
    private void exitActivity(){
        // Both stores are cleared, the one opened with 2 and then sp, before the login screen
        // opens.
        new SPUtils(this,2).clear();
        sp.clear();
        exit();
    }

    private void exit(){
        // finish removes this screen, so Back from the login screen does not return to settings.
        startActivity(LoginActivity.class);
        finish();
    }

    @Override
    public int getLayoutFile() {
        return R.layout.activity_system_setting;
    }
}
