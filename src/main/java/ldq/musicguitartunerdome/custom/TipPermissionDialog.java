/*
 * Shows a confirmation dialog from a custom layout with a title, a message and confirm and cancel
 * buttons. show stores its arguments in fields and then builds the dialog, so the click handlers
 * use the values from the latest call. At most one dialog is held at a time, and cancel dismisses
 * it and clears the field.
 */
package ldq.musicguitartunerdome.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import ldq.musicguitartunerdome.R;

public class TipPermissionDialog {

    private Activity activity;
    private String title;
    private String message;
    private OnConfirmClickListener listener;
    private AlertDialog dialog;

    /**
     * The confirm handler calls listener with no null check.
     */
    public void show(Activity activity, String title, String message, OnConfirmClickListener listener){
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.listener = listener;
        initView();
    }

    private void initView(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.tipDialog);
        View dialogView = View.inflate(activity, R.layout.snack_bar_layout, null);
        builder.setView(dialogView);
        // Back presses cannot close the dialog; only the two buttons can.
        builder.setCancelable(false);

        TextView tv_title = dialogView.findViewById(R.id.tv_title);
        TextView tv_content = dialogView.findViewById(R.id.tv_content);
        TextView tv_confirm = dialogView.findViewById(R.id.tv_confirm);
        TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);

        tv_title.setText(title);
        tv_content.setText(message);

        tv_cancel.setOnClickListener(v->{
            cancel();
        });

        tv_confirm.setOnClickListener(v -> {
            // The listener runs before dismissal, so it runs while the dialog is still open.
            listener.click();
            cancel();
        });

        // A dialog still held is closed first, so the one shown has this call's text and listener.
        cancel();
        this.dialog = builder.create();
        this.dialog.show();
        this.dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_tip_bg);
    }

    public interface OnConfirmClickListener{
        void click();
    }

    public void cancel(){
        if(dialog != null){
            dialog.dismiss();
            // Clearing the field makes a second cancel, or the one inside initView, do nothing.
            dialog = null;
        }
    }



}
