/*
 * Shows a membership promotion popup whose picture Glide loads from the server. Tapping the
 * picture opens the membership page in CommonDetailaActivity when a login token is stored,
 * otherwise LoginActivity; the close button or back key closes the popup.
 */
package ldq.musicguitartunerdome.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.CommonDetailaActivity;
import ldq.musicguitartunerdome.activity.LoginActivity;
import ldq.musicguitartunerdome.util.SPUtils;

public class VipDialog {
    private AlertDialog dialog = null;
    private Context context;
    public VipDialog(Context context) {
        this.context = context;
    }
    public void showVip(){
        // A popup from an earlier call is closed before a new one replaces the field.
        if(dialog != null){
            dialog.dismiss();
            dialog.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_vip,null);
        ImageView iv_vip_image = v.findViewById(R.id.iv_vip_image);
        ImageView iv_close_btn = v.findViewById(R.id.iv_close_btn);
        Glide.with(context).load("https://tuner.example/image/default/vipPopBackground.png").into(iv_vip_image);

        builder.setView(v);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back key closes it; touching outside doesn't.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        iv_close_btn.setOnClickListener(v1 -> {
            if(dialog != null){
                dialog.dismiss();
                dialog.cancel();
            }
        });
        iv_vip_image.setOnClickListener(v12 -> {
            SPUtils sp = new SPUtils(context, 0);
            // A non-empty stored token counts as logged in; an empty or missing token leads to the
            // login screen.
            String sp_token = (String) sp.get("token", "");
            if (!TextUtils.isEmpty(sp_token)) {
                context.startActivity(new Intent(context, CommonDetailaActivity.class)
                            .putExtra("flag", 22)
                            .putExtra("url", "https://tuner.example/page/vip-page")
                            .putExtra("title", "会员办理"));
                // Only the logged-in path closes the popup; after login the user returns to it
                // still open.
                if(dialog != null){
                    dialog.dismiss();
                    dialog.cancel();
                }
            } else {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
    }

}
