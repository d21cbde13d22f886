/*
 * Explains why a denied permission is needed and offers a button into system settings. show picks
 * a title and message from the request code, then initView builds a dialog that the back key
 * cannot close. The settings button starts the settings screen with startActivityForResult using
 * the same code, so the calling activity's onActivityResult can tell which permission the user
 * went to grant.
 */
package ldq.musicguitartunerdome.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.util.PermissonUtils;

public class TipSettingDialog {
    private AlertDialog dialog;
    private String title, message;
    private Activity activity;
    private int requestCode;
    public void show(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        // Codes 120 to 123 share the microphone text. A code that matches no case keeps the title
        // and message of the previous call, or null on the first.
        switch (requestCode) {
            case 120://麦克风
            case 121:
            case 122:
            case 123:
                title = "需要麦克风权限";
                message = "开启麦克风权限后，您才能正常的为古琴调音，如需调琴请在系统设置里开启麦克风权限。";
                break;
            case PermissonUtils.LOCATION_CODE:
                title = "需要位置权限";
                message = "开启定位位置权限后，您才能获取匹配的优惠券或查看附近琴馆";
                break;
            case PermissonUtils.FILE_CODE: //存储
            case PermissonUtils.FILE2_CODE:
                title = "需要存储权限";
                // Both codes share the title, but the message differs: saving shared images for
                // FILE_CODE, downloading an update package for FILE2_CODE.
                if(requestCode == PermissonUtils.FILE_CODE){
                    message = "开启存储权限后，您才能使用分享功能，保存图片在本地";
                }else if(requestCode == PermissonUtils.FILE2_CODE){
                    message = "开启存储权限后，您才能下载安装包升级到最新版";
                }
                break;
            case 132://安装权限
                title = "需要未知应用安装权限";
                message = "开启未知应用安装权限后，在有最新版本的App后，可以自动安装更新";
                break;
        }
        initView();
    }
    private void initView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.tipDialog);
        View view = View.inflate(activity, R.layout.dialog_tip, null);
        builder.setView(view);
        // Back key can't close it; only the close and settings buttons do, both through cancel.
        builder.setCancelable(false);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        TextView tv_go_set = view.findViewById(R.id.tv_go_set);
        tv_title.setText(title);
        tv_content.setText(message);
        iv_close.setOnClickListener(view1 -> {
            cancel();
        });
        tv_go_set.setOnClickListener(view2 -> {
            Uri packgeUri = Uri.fromParts("package", activity.getPackageName(), null);
            Intent intent;
            // Code 132 opens the per-app unknown-sources page; every other code opens the app's
            // details page, where permissions are granted.
            if(requestCode == 132){
                intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packgeUri);
            }else{
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packgeUri);
            }
            activity.startActivityForResult(intent, requestCode);
            cancel();
        });
        // An open dialog is closed first, so the one shown always has this call's text and code.
        cancel();
        dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.dialog_tip_bg);
    }
    /**
     * Does nothing when no dialog is open, and clearing the field makes a second call a no-op.
     */
    public void cancel(){
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }
}
