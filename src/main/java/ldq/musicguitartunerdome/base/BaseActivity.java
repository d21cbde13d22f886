/*
 * Gives activities a fixed startup order and shared helpers for toasts, logging, the soft
 * keyboard, resources and status-bar styling through ImmersionBar. onCreate calls init, which sets
 * the layout from getLayoutFile and reads the launch intent. It then calls initSetting, initView,
 * initEvent and initData, which subclasses supply. An optional right-swipe-to-close gesture passes
 * every touch through a GestureDetector in dispatchTouchEvent, and onFling finishes the activity
 * when the swipe qualifies. The immersionBar field is created lazily and released in onDestroy.
 */
package ldq.musicguitartunerdome.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;

/**
 * Activity基类
 **/
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener {
    /**
     * Null until initImmersionBar or initImmersionBarForTopBar runs; onDestroy checks for null
     * before destroying it.
     */
    public ImmersionBar immersionBar;
    public Intent intent;
    /**
     * Built by init when swipe exit is already on, or by setIsLeftSlideExit; the touch methods
     * read it only while isUseLeftSlideExit is true.
     */
    private GestureDetector mGesture;
    private Toast toast = null;
    // 是否启用右滑返回
    private Boolean isUseLeftSlideExit = false;
    // 边界
    private final int MIN_DISTANCE = 30;        // 最小滑动距离
    /**
     * Used both as the largest vertical drift allowed for a closing swipe and as the smallest
     * length of a leftward swipe.
     */
    private final int MIDDLE_DISTANCE = 150;    // 中间点距离
    /**
     * With zero, any non-zero horizontal velocity passes the velocity check.
     */
    private final int MIN_VELOCITY = 0;        // 最小滑动速度

    /**
     * Sets the layout before initView runs, so view lookups there can find their views; intent is
     * filled here for subclasses to read.
     */
    protected void init() {
        setContentView(getLayoutFile());
        if (isUseLeftSlideExit) {
            mGesture = new GestureDetector(this, this);
        }
        showLog("class");
        intent = getIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches the launcher screen by its simple class name. A LoadingActivity started from the
        // launcher icon that is not the root of its task finishes at once and skips every init
        // step, so tapping the icon while the app is already running does not stack a new loading
        // screen on top.
        if (getClass().getSimpleName().equals("LoadingActivity")) {
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    if (action != null && action.equals(Intent.ACTION_MAIN)) {
                        finish();
                        return;
                    }
                }
            }
        }
        // init sets the layout first so the later hooks can reach its views; the hooks then run in
        // this fixed order on every creation.
        init();
        initSetting();
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    /**
     * 跳转
     */
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 显示toast,这里使用单例的toast，是防止频繁点击导致的Toast长久不消失
     */
    public void showToast(String s) {
        if (toast == null) {
            toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        } else {
            toast.setText(s);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        //居中
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示log.d
     */
    public void showLog(String s) {
        Log.d("ClassName:" + this.getClass().getName(), s);
    }


    /**
     * 布局资源
     */
    public abstract int getLayoutFile();

    /**
     * 其他一些设置，如WebView的设置，滑动的设置
     */
    public abstract void initSetting();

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

    public void initImmersionBar() {
        // Created once per activity; later calls reuse the same bar, so the options from the first
        // call stay in place.
        if (immersionBar == null) {
            immersionBar = ImmersionBar.with(this);
            immersionBar.navigationBarWithKitkatEnable(false)
                    .init();
        }
    }

    protected void initImmersionBarForTopBar(View topBar) {
        initImmersionBarForTopBar(topBar, true);
    }

    protected void initImmersionBarForTopBar(View topBar, boolean isDarkFont) {
        initImmersionBar();
        // Dark status-bar text is passed with an alpha of 0.2, and light text with 0.
        float alpha = 0f;
        if (isDarkFont) {
            alpha = 0.2f;
        }
        immersionBar.titleBar(topBar)
                .statusBarDarkFont(isDarkFont, alpha)
                .init();
    }

    public void initImmersionBarColor(int color) {
        // setStatusBarColor exists only from Lollipop onward, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    public void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
        }
    }

    public void showSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
            // already showing hides it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public String getStringForR(int id, Object... formatArgs) throws Resources.NotFoundException {
        return getResources().getString(id, formatArgs);
    }

    public float getDimensForR(int id) throws Resources.NotFoundException {
        return getResources().getDimension(id);
    }

    public float getColorForR(int id) throws Resources.NotFoundException {
        return getResources().getColor(id);
    }

    /**
     * 设置是否启用滑动有没，并初始化手势
     */
    public void setIsLeftSlideExit(Boolean isUseLeftSlideExit) {
        this.isUseLeftSlideExit = isUseLeftSlideExit;
        // A new detector is built even when false is passed, so after this call the touch methods
        // never meet a null detector.
        mGesture = new GestureDetector(this, this);
    }

    public Context getContext() {
        return this;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        // Example: a fling from x=100 to x=200 with y changing by 40 finishes the activity, since
        // 100 > 30 and 40 < 150. A fling that moves 200 px right but drifts 160 px vertically does
        // not.
        if (isUseLeftSlideExit) {
            // X轴的距离大于设置的最小距离，且滑动的Y轴距离小于设置的最大距离
            if ((e2.getX() - e1.getX()) > MIN_DISTANCE
                    && Math.abs(velocityX) > MIN_VELOCITY
                    && Math.abs(e2.getY() - e1.getY()) < MIDDLE_DISTANCE) {
                finish();
            } else if ((e1.getX() - e2.getX()) > MIDDLE_DISTANCE
                    && Math.abs(velocityX) > MIN_VELOCITY) {
                if (Math.abs(e2.getY() - e1.getY()) < MIDDLE_DISTANCE) {
                }
            }
        }
        // Returning false marks the fling as not consumed, so onTouch reports the event to the
        // view as unhandled.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isUseLeftSlideExit) {
            return mGesture.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * 重写 dispatchTouchEvent 方式二，不拦截事件，防止与OnTouch 事件冲突
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector is fed here so that swipes which start over child views, which would take
        // the touch for themselves, still reach it.
        if (isUseLeftSlideExit) {
            mGesture.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
