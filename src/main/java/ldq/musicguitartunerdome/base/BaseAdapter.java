/*
 * Base for RecyclerView adapters that keep their rows in a public list of T and pass each row's
 * item to a typed onBindViewHolder(holder, position, bean). The framework's two-argument bind
 * looks up the item and forwards it, while getItemCount, setList and addList keep the row count
 * and change notifications in step with that list. The helpers for the keyboard and finish cast
 * the context to Activity, so they need an Activity context.
 */
package ldq.musicguitartunerdome.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.List;

/**
 * RecyclerView的适配器基类
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter {
    /**
     * The context passed to the constructor; subclasses use it for preferences and startActivity.
     */
    public Context context;
    /**
     * Held by reference: setList stores the caller's list, so changes the caller makes to it also
     * change this adapter's data. Null means no rows.
     */
    public List<T> list;
    public LayoutInflater layoutInflater;
    private Toast toast = null;

    public BaseAdapter(Context context) {
        this.context = context;
        // 布局装载器对象
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position, T bean);

    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Null or empty input is ignored. When the current list is null or empty, the new list
     * replaces it. Otherwise the items are appended and only the new range is announced: with 10
     * rows and 5 new ones, this calls notifyItemRangeInserted(10, 5).
     */
    public void addList(List<T> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (this.list == null || this.list.size() == 0) {
            setList(list);
        } else {
            int oldCount = this.list.size();
            this.list.addAll(list);
            notifyItemRangeInserted(oldCount, list.size());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The null check matches getItemCount returning 0, so a missing list binds nothing.
        if (list != null)
            onBindViewHolder(holder, position, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only at the position it was
        // created for.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so an item's id changes when items shift.
        return position;
    }

    /**
     * 跳转
     */
    public void startActivity(Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * 关闭自己
     */
    public void finish() {
        ((Activity) context).finish();
    }

    /**
     * 显示toast
     */
    public void showToast(String s) {
        if (toast == null) {
            toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        } else {
            toast.setText(s);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * 显示log.d
     */
    public void showLog(String s) {
        Log.d("ClassName:" + this.getClass().getName(), s);
    }

    public void hideSoftKeyBoard() {
        // A context that is not an Activity throws ClassCastException here; only a null context
        // reaches the early return.
        Activity activity = (Activity) context;
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(activity.getWindow().peekDecorView()
                    .getWindowToken(), 0);
        }
    }

    public void showSoftKeyBoard() {
        Activity activity = (Activity) context;
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public String getStringForR(int id, Object... formatArgs) throws Resources.NotFoundException {
        return context.getResources().getString(id, formatArgs);
    }

    public float getDimensForR(int id) throws Resources.NotFoundException {
        return context.getResources().getDimension(id);
    }

    public int getColorForR(int id) throws Resources.NotFoundException {
        return context.getResources().getColor(id);
    }

}
