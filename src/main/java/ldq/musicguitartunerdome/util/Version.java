/*
 * Downloads an update APK over HTTP while a progress dialog is shown, then passes the saved file
 * to the system package installer. downLoadFile builds and shows the dialog and then calls
 * downloadApk. downloadApk picks a target path under external storage, checks the storage
 * permission, and issues an asynchronous GET through HttpUtil. The response callback shares
 * progress with mHandler through fields (progress, tmpFileSize, apkFileSize) and posts message
 * codes to it. The handler updates the views, dismisses the dialog and starts installApk, so
 * downLoadFile must run before any message arrives.
 */
package ldq.musicguitartunerdome.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Version {

    private Thread downLoadThread;

    private String updateMsg = "";

    private ProgressDialog mProDialog;

    private String apkUrl = "";

    private File ApkFile;
    private String savePath = "";
    private String apkFilePath = "";
    private String apkFileSize;
    private String tmpFileSize;
    private int progress;
    private boolean interceptFlag;
    private Context mContext;
    private int versionCode;
    private String versionName = "";

    private TextView mProgressText;
    private Dialog downloadDialog;
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_NOSDCARD = 0;
    private static final int CompireCode = 3;
    private static final int DOWN_FAIL = 4;
    private ProgressBar mProgress;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * this object. Each message code posted by the download is turned into a dialog action on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWN_UPDATE:
                    // DOWN_UPDATE reads the values the callback wrote just before posting, so the
                    // bar and the "done/total" text show the latest chunk.
                    mProgress.setProgress(progress);
                    mProgressText.setText(tmpFileSize + "/" + apkFileSize);
                    break;
                case DOWN_OVER:
                    downloadDialog.dismiss(); // 结束掉进度条对话框
                    // Installation starts only after the dialog is gone, and only once the read
                    // loop has seen its end-of-stream read.
                    installApk();
                    break;
                case DOWN_NOSDCARD:
                    // The no-storage case only closes the dialog, with no message to the user.
                    downloadDialog.dismiss();
                    break;
                case DOWN_FAIL:
                    downloadDialog.dismiss();
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public Version(Context context, String versionName, String url) {
        this.mContext = context;
        this.apkUrl = url;
        this.versionName = versionName;
    }


    /**
     * Needs a context that can host a dialog. The progress views and dialog are kept in fields
     * that mHandler and downloadApk use later, so calling this again replaces them.
     */
    public void downLoadFile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_progress, null);
        mProgress = v.findViewById(R.id.update_progress);
        mProgressText = v.findViewById(R.id.update_progress_text);
        builder.setView(v);
        downloadDialog = builder.create();
        // Touches outside the dialog do not close it, so only handler messages or the permission
        // path dismiss it.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        downloadDialog.show();
        downloadApk();

    }

    private Runnable mdownApkRunnable = new Runnable() {
        public void run() {

        }
    };

    /**
     * 下载
     */
    private void downloadApk() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
        // For example, versionName "1.2" gives "museum1.2.apk".
        String apkName = "museum" + versionName + ".apk";
        // The path is only set when external storage is mounted. Otherwise apkFilePath keeps its
        // initial empty literal.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            savePath = sdpath + "Download/Update/";
            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            apkFilePath = savePath + apkName;
        }

        // With no path the dialog is closed through the handler and nothing is fetched.
        if (apkFilePath == null || apkFilePath == "") {
            mHandler.sendEmptyMessage(DOWN_NOSDCARD);
            return;
        }
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // On API 23 and above a missing write grant triggers a request with code 1, closes the
        // dialog and stops. This method does not retry after the user answers. mContext must be an
        // Activity here for the cast.
        if (Build.VERSION.SDK_INT > 22) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext,
                        PERMISSIONS_STORAGE,
                        1
                );
                downloadDialog.dismiss();
                return;
            }
        }
        HttpUtil.api().asyncGet(apkUrl, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network or IO failure before a response closes the dialog and shows a toast.
                mHandler.sendEmptyMessage(DOWN_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status releases the response and reports failure without touching the
                // file.
                if (!response.isSuccessful()) {
                    response.close();
                    mHandler.sendEmptyMessage(DOWN_FAIL);
                    return;
                }
                FileOutputStream fos = new FileOutputStream(apkFilePath);
                long total = response.body().contentLength();
                InputStream in = response.body().byteStream();
                DecimalFormat df = new DecimalFormat("0.00");
                // Sizes are shown in megabytes with two decimals, e.g. 5242880 bytes gives
                // "5.00MB".
                apkFileSize = (df.format((float) total / 1024 / 1024)) + "MB";
                byte[] buffer = new byte[1024];
                int length = -1;
                int count = 0;
                // Reads in 1 KB chunks and refreshes the running size and percent before each
                // write. For example, 2621440 of 5242880 bytes gives progress 50. A read of zero
                // or fewer bytes posts DOWN_OVER and leaves the loop. The loop also ends if
                // interceptFlag is true.
                do {
                    length = in.read(buffer);
                    //count为累计读取到的字节数
                    count += length;
                    tmpFileSize = df.format((float) count / 1024 / 1024);
                    tmpFileSize = tmpFileSize + "MB";
                    progress = (int) ((float) count / total * 100);
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    if (length <= 0) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    //写入到文件中
                    fos.write(buffer, 0, length);
                } while (!interceptFlag);
                fos.close();
                in.close();
            }
        });
    }

    /**
     * Returns silently if the downloaded file is not there, leaving the user with no prompt.
     */
    private void installApk() {
        ApkFile = new File(apkFilePath);
        if (!ApkFile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The authority string must match the FileProvider declared for this app, or
            // getUriForFile throws.
            Uri contentUri = FileProvider.getUriForFile(mContext, "ldq.musicguitartunerdome.fileprovider", ApkFile);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(ApkFile), "application/vnd.android.package-archive");
            // NEW_TASK is needed when startActivity is called from a context that is not an
            // Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        mContext.startActivity(i);
    }

}
