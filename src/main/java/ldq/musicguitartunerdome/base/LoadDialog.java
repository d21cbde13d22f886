/*
 * Builds a loading dialog from load_dialog showing the given message; the Back key can dismiss it
 * but a touch outside cannot. Each call creates a new Dialog and also stores it in the static
 * loadingDialog field, replacing any earlier one.
 */
package ldq.musicguitartunerdome.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ldq.musicguitartunerdome.R;

public class LoadDialog {
	public static Dialog loadingDialog;

	public static Dialog getInstance(Context context,String s){
		loadingDialog=new Dialog(context, R.style.Dialog);//自定义样式
		LayoutInflater inflater=LayoutInflater.from(context);
		View v=inflater.inflate(R.layout.load_dialog, null);//得到加载view
		TextView tv=v.findViewById(R.id.loadText);//提示文字
		tv.setText(s);//设置加载的提示文字
		loadingDialog.setContentView(v);//设置布局
		loadingDialog.setCancelable(true);//可以用"返回键"取消
		loadingDialog.setCanceledOnTouchOutside(false);
		return loadingDialog;
	}
}
