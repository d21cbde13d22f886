/*
 * Fetches a generated share picture from the server and shows it in a dialog where the user can
 * save it or share it through Umeng. getShareImage posts sid, mid and the stored user id as JSON.
 * Each HTTP callback hands its outcome to the handler as a Message, and the handler drives the
 * next step: checkImage starts the image download, checkDwImage opens ShowDialog, and ERROR_INFO
 * messages are toasted. The fields image, bitmap, file and dialog carry state between these steps.
 * removeHandler runs when the dialog is cancelled; it clears that state and unregisters the
 * broadcast receiver.
 */
package ldq.musicguitartunerdome.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import ldq.musicguitartunerdome.base.Url;
import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.base.LoadDialog;
import ldq.musicguitartunerdome.base.okhttp.HttpUtil;
import ldq.musicguitartunerdome.bean.GetShareImgBean;
import ldq.musicguitartunerdome.bean.GetShareImgResult;
import ldq.musicguitartunerdome.util.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ShareDialog {
        /**
         * Image URL taken from the server reply in checkImage; both the preview download and the
         * save download fetch it.
         */
        private String image;
        private SPUtils sp;
        private Context context;
        //获取图片
        private GetShareImgResult gsiResult;
        /**
         * Message codes for the handler. Url.ERROR_INFO must be a constant different from 1 and 2,
         * because the switch below cannot have duplicate case labels.
         */
        private final int AUTO_DOWNLOAD_IMAGE = 1;
        private final int SHOW_SHARE_IMAGE = 2;
        /**
         * Kept between shows. ShowDialog creates a new one only while this is null, and the close
         * button and removeHandler set it back to null.
         */
        private AlertDialog dialog = null;
        //处理网络回调消息
        @SuppressLint("HandlerLeak")
        Handler  handler = new Handler() {

                // The handler is built with the no-argument constructor, so it runs on the looper
                // of the thread that creates this ShareDialog; the step after each HTTP callback
                // (a toast or the dialog) runs here.
                @Override
                public void handleMessage(Message msg) {
                        switch (msg.what) {
                                case Url.ERROR_INFO:
                                        Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
                                        break;
                                case AUTO_DOWNLOAD_IMAGE:
                                        checkImage();
                                        break;
                                case SHOW_SHARE_IMAGE:
                                        checkDwImage();
                                        break;
                        }
                }
        };
        //分享完毕关闭提示框
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                        Toast.makeText(context, intent.getStringExtra("data"),
                                Toast.LENGTH_SHORT).show();
                        // Cancelling rather than dismissing fires the cancel listener set in
                        // ShowDialog, so removeHandler runs and this receiver unregisters itself.
                        dialog.cancel();
                }
        };
        /**
         * Share buttons cast this context to Activity, so it must be one if ShowDialog is reached;
         * the SPUtils instance supplies the stored user id.
         */
        public ShareDialog(Context context) {
                this.context = context;
                sp = new SPUtils(context, 0);
        }

        /**
         * Entry point: builds the request body from sid, mid and the stored user id and posts it;
         * nothing is shown until the reply parses and the image has downloaded.
         */
        public void getShareImage(int sid,int mid){
                // 0 is the fallback passed when no id is stored.
                int uid = (int)sp.get("id",0);
                GetShareImgBean gsiBean = new GetShareImgBean();
                gsiBean.setSid(sid);
                gsiBean.setMid(mid);
                gsiBean.setUid(uid);
                Gson gson = new Gson();
                final String json = gson.toJson(gsiBean);
                // One Message per request, filled by whichever callback fires and then sent to the
                // handler.
                final Message message = new Message();
                HttpUtil.api().asyncJSONPost(context, "https://tuner.example/api/generatetemplate", json, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                                message.what = Url.ERROR_INFO;
                                message.obj = e.getMessage();
                                handler.sendMessage(message);
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                                String rsp = response.body().string();
                                // An empty body is reported as a toast instead of being parsed.
                                if(rsp.isEmpty()){
                                        message.what = Url.ERROR_INFO;
                                        message.obj = "图片获取失败";
                                        handler.sendMessage(message);
                                }else{
                                        // If parsing throws, the stack trace is printed and no
                                        // message is sent, so the flow stops here without a toast.
                                        try{
                                                gsiResult = gson.fromJson(rsp, GetShareImgResult.class);
                                                //自动下载图片
                                                message.what = AUTO_DOWNLOAD_IMAGE;
                                                handler.sendMessage(message);
                                        }catch (Exception e){
                                                e.printStackTrace();
                                        }
                                }
                        }
                });
        }
        private void checkImage() {
                // Proceeds only when error_code is 0 and error_msg is exactly "ok"; any other
                // reply, or an empty img, ends the flow with no toast.
                if(gsiResult.getError_code() == 0 && "ok".equals(gsiResult.getError_msg())){
                        image = gsiResult.getData().getImg();
                        if(image != null && !image.isEmpty()){
                                autoDownloadImg();
                        }
                }
        }
        private File file = null;
        private Bitmap bitmap = null;
        /**
         * Downloads the picture for preview and sharing: the decoded bitmap stays in the field for
         * the dialog, and a compressed copy goes to the share cache file that UMImage later reads.
         */
        private void autoDownloadImg(){
                final String dir = Environment.getExternalStorageDirectory()+Url.LOCAL_CACHE_SHARE;
                final Message message = new Message();
                HttpUtil.api().asyncGet(image,null, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                                message.what = Url.ERROR_INFO;
                                message.obj = e.getMessage();
                                handler.sendMessage(message);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                                InputStream is = response.body().byteStream();
                                bitmap = BitmapFactory.decodeStream(is);
                                is.close();
                                File dirfile = new File(dir);
                                //判断文件目录是否存在
                                if(dirfile.exists() || dirfile.mkdirs()){
                                        try{
                                                file = new File(dir +"/"+ "share.jpg_");
                                                // The previous share image is deleted and recreated,
                                                // so the cache holds one file with the latest
                                                // picture.
                                                if(file.exists()){
                                                        file.delete();
                                                }
                                                file.createNewFile();
                                                FileOutputStream fos = new FileOutputStream(file);
                                                // Quality 30 keeps the shared file small; compress
                                                // leaves the in-memory bitmap shown in the preview
                                                // unchanged.
                                                bitmap.compress(Bitmap.CompressFormat.JPEG,30,fos);
                                                fos.flush();
                                                fos.close();
                                                message.what = SHOW_SHARE_IMAGE;
                                                handler.sendMessage(message);
                                        }catch (Exception e){
                                                e.printStackTrace();
                                        }
                                }
                        }
                });
        }
        private void checkDwImage() {
                // Both are set by autoDownloadImg and cleared by removeHandler, so a message that
                // arrives after cleanup opens nothing.
                if(file != null  && bitmap != null){
                        ShowDialog();
                }
        }
        /**
         * Builds the preview dialog, registers the result receiver and wires the close, save and
         * two share buttons. Calling it directly needs bitmap and file already set, because the
         * preview and the UMImage use them.
         */
        public  void ShowDialog() {
                LayoutInflater inflater = LayoutInflater.from(context);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View dialogView = inflater.inflate(R.layout.dialog_share, null);
                final ImageView  iv_close_dialog = dialogView.findViewById(R.id.iv_close_dialog);
                final ImageView iv_bgpic1 = dialogView.findViewById(R.id.iv_bgpic1);
                final TextView tv_download = dialogView.findViewById(R.id.tv_download);
                final TextView tv_wx = dialogView.findViewById(R.id.tv_wx);
                final TextView tv_pyq = dialogView.findViewById(R.id.tv_pyq);
                iv_bgpic1.setImageBitmap(bitmap);
                builder.setView(dialogView);
                // Back key cancels. The next call blocks closing by touching outside, which leaves
                // the close button, the back key and the result broadcast as the ways to close it.
                builder.setCancelable(true);
                if(dialog == null) {
                        dialog = builder.create();
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.setCanceledOnTouchOutside(false);
                }

                dialog.show();
                // A broadcast with this action toasts its result and cancels the dialog. The receiver
                // is registered on every show and unregistered in removeHandler.
                IntentFilter filter = new IntentFilter(Url.ACTION);
                // From API 33 a runtime receiver must declare its export state, and
                // RECEIVER_NOT_EXPORTED accepts broadcasts only from this app. Earlier versions
                // instead require the sender to hold the package's authlogin permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                        context.registerReceiver(broadcastReceiver, filter, context.getPackageName() + ".permission.authlogin", null);
                }

                // Cancel runs the cancel listener and so removeHandler; the field is then cleared
                // so the next ShowDialog builds a fresh dialog.
                iv_close_dialog.setOnClickListener(v -> {
                        if(dialog != null){
                                dialog.cancel();
                                dialog = null;
                        }
                });
                // Saving downloads the image again at full quality instead of copying the
                // compressed share file.
                tv_download.setOnClickListener(v -> {
                        downloadImg();
                });
                //分享
                UMImage umImage = new UMImage(context,file);
                // The image serves as its own thumbnail. Both share buttons send this same object,
                // built from the share cache file.
                umImage.setThumb(umImage);
                tv_wx.setOnClickListener(view -> {
                        // The two share buttons differ only in the SHARE_MEDIA target.
                        new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN)
                                .withText("")
                                .withMedia(umImage)
                                .share();
                });
                tv_pyq.setOnClickListener(view -> {
                        new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withText("")
                                .withMedia(umImage)
                                .share();
                });
                // Every cancel path (close button, back key or result broadcast) ends in
                // removeHandler; a plain dismiss would skip it and leave the receiver registered.
                dialog.setOnCancelListener(dialog -> {
                        removeHandler();
                });

        }
        /**
         * Saves the picture to the gallery. It fetches the image with a type=1 parameter and
         * writes a quality-100 JPEG into the save directory. It then registers the file with
         * MediaStore and asks the media scanner to index it, with a loading dialog shown
         * meanwhile.
         */
        private void downloadImg() {
                final String dir = Environment.getExternalStorageDirectory()+Url.LOCAL_CACHE_SHARE_IMG;
                final Message message = new Message();
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("type",1);
                final Dialog  dialog1 = LoadDialog.getInstance(context,"正在加载");
                dialog1.show();
                HttpUtil.api().asyncGet(image, hashMap, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                                message.what = Url.ERROR_INFO;
                                message.obj = e.getMessage();
                                handler.sendMessage(message);
                                // The loading dialog is dismissed on the failure path as well as
                                // after the response is handled.
                                dialog1.dismiss();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                                InputStream is = response.body().byteStream();
                                Bitmap bitmap = BitmapFactory.decodeStream(is);
                                is.close();
                                File dirfile = new File(dir);
                                //判断文件目录是否存在
                                if (dirfile.exists() || dirfile.mkdirs()) {
                                        String storagePath =  "";
                                        String fileName = "";
                                        if(image != "" && image != null){
                                                // Takes the text after the last slash, e.g.
                                                // ".../img/abc.png" gives "abc.png". With no slash
                                                // the whole string is kept, since lastIndexOf
                                                // returns -1 and the substring starts at 0.
                                                fileName = image.substring(image.lastIndexOf("/") + 1);
                                        }
                                        try {
                                                // id is the file's base name: "abc.png" gives
                                                // ".../share/abc.jpg".
                                                String id = fileName.replaceAll("\\..*$", "");
                                                storagePath = dir + "/" + id + ".jpg";
                                                // This reassigns the shared file field to the saved
                                                // copy.
                                                file = new File(storagePath);
                                                // If a file of this name exists, createNewFile
                                                // returns false and FileOutputStream truncates and
                                                // overwrites it.
                                                file.createNewFile();
                                                FileOutputStream fos = new FileOutputStream(file);
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                                fos.flush();
                                                fos.close();
                                                // Adds a copy to the system gallery, titled with the
                                                // file name.
                                                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
                                                // 最后通知图库更新
                                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
                                                // Success goes through ERROR_INFO because that case
                                                // only toasts msg.obj.
                                                message.what = Url.ERROR_INFO;
                                                message.obj = "成功下载到手机中";
                                                handler.sendMessage(message);
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                        }
                                }
                                dialog1.dismiss();
                        }
                });
        }
        //销毁广播
        public void removeHandler(){
                // Drops the queued messages but keeps the handler, because a request still in
                // flight, or a later getShareImage, posts to it. unregisterReceiver throws
                // IllegalArgumentException if the receiver is not registered, so this must run
                // only after ShowDialog has registered it.
                if(handler != null){
                        handler.removeCallbacksAndMessages(null);
                }
                // Recycling frees the preview pixels, and clearing the field keeps checkDwImage
                // from passing a recycled bitmap on.
                if(bitmap != null && !bitmap.isRecycled()){
                         bitmap.recycle();
                         bitmap = null;
                }
                if(file != null){
                        file = null;
                }
                if(dialog != null){
                        dialog = null;
                }
                context.unregisterReceiver(broadcastReceiver);
                // Releases the Umeng share resources held for this context.
                UMShareAPI.get(context).release();
        }
}
