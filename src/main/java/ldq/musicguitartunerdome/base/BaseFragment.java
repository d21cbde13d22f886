/*
 * Gives fragments the same inflate-then-hook sequence as activities. onCreateView inflates
 * getLayoutFile without attaching, calls initView, initEvent and initData in that order, then
 * returns the root view. Subclasses implement the four abstract hooks and use the helpers for view
 * lookup, starting activities and a shared Toast.
 */
package ldq.musicguitartunerdome.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Fragment基类，钩子顺序与BaseActivity相同
 **/
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public Context context;
    private View rootView;
    private Toast toast = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set from the host activity before any hook runs, so the hooks, startActivity and
        // showToast can use it.
        context = getActivity();
        // The container is passed only for layout parameters; the fragment manager attaches the
        // returned view itself.
        rootView = inflater.inflate(getLayoutFile(), container, false);
        // 布局、控件、事件、数据
        initView();
        initEvent();
        initData();
        return rootView;
    }

    /**
     * 在布局中寻找控件
     */
    public View findViewById(int id) {
        // Works only from onCreateView onward, because rootView is null before it is inflated.
        return rootView.findViewById(id);
    }

    /**
     * 跳转
     */
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(context, cls));
    }

    /**
     * 显示toast,单例的toast防止频繁点击导致的Toast长久不消失
     */
    public void showToast(String s) {
        // One Toast per fragment is reused; later calls change its text and show it again.
        if (toast == null) {
            toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        } else {
            toast.setText(s);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        //居中
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 布局资源
     */
    public abstract int getLayoutFile();

    /**
     * 寻找控件
     */
    public abstract void initView();

    /**
     * 设置事件
     */
    public abstract void initEvent();

    /**
     * 初始化数据
     */
    public abstract void initData();
}
