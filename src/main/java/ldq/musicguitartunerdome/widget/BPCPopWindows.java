/*
 * Popup for picking a time signature. The upper wheel sets beats per bar and the lower wheel sets
 * the note value 2, 4 or 8, each with minus and plus buttons. Every wheel change reports the pair
 * to the OnChangeBpcListener. Showing the popup dims the host window to half alpha, and dismissal
 * restores it and calls the OnDismissListener, so context must be an Activity. The upper wheel's
 * maximum follows the lower value: 2 for 2, 6 for 4, and 8 for 8.
 */
package ldq.musicguitartunerdome.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.activity.RhythmActivity;
import ldq.musicguitartunerdome.widget.horizontalwheel.AbstractWheel;
import ldq.musicguitartunerdome.widget.horizontalwheel.ArrayWheelAdapter;
import ldq.musicguitartunerdome.widget.horizontalwheel.NumericWheelAdapter;
import ldq.musicguitartunerdome.widget.horizontalwheel.OnWheelChangedListener;
import ldq.musicguitartunerdome.widget.horizontalwheel.WheelHorizontalView;

public class BPCPopWindows extends PopupWindow {

    private Context context;
    private View view;
    private int numUp;
    private int numDown;
    /**
     * Upper-wheel maximum derived from numDown. A value of 4 maps to 6, and any value other than
     * 2, 4 or 8 leaves it at 0.
     */
    private int numDown2;
    private WheelHorizontalView whv_bpc_up,whv_bpc_down;
    private ImageView iv_minus1,iv_minus2,iv_plus1,iv_plus2;
    private RhythmActivity.OnChangeBpcListener onChangeBpcListener;
    private RhythmActivity.OnDismissListener onDismissListener;

    public BPCPopWindows(Context context, int numUp, int numDown, RhythmActivity.OnChangeBpcListener onChangeBpcListener, RhythmActivity.OnDismissListener onDismissListener) {
        super(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.view = LayoutInflater.from(context).inflate(R.layout.pop_bpc,null);
        setContentView(view);
        this.context = context;
        this.numUp = numUp;
        this.numDown = numDown;
        this.onChangeBpcListener = onChangeBpcListener;
        this.onDismissListener = onDismissListener;
        initDefault();
        initView();
        initEvent();
    }

    private void initDefault() {
        setFocusable(true);
        // A non-null background lets the popup close on outside touches on older platform
        // versions.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        setAnimationStyle(R.style.popwindow_anim_style);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the half-alpha dimming applied in showAtLocation before telling the
                // listener.
                WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
                lp.alpha = 1.0f;
                ((Activity)context).getWindow().setAttributes(lp);
                onDismissListener.OnDismiss();
            }
        });
    }

    private void initView(){
        //拍子上
        whv_bpc_up = view.findViewById(R.id.whv_bpc_up);
        if(numDown==2){
            numDown2 = 2;
        }else if(numDown==4){
            numDown2 = 6;
        }else if(numDown==8){
            numDown2 = 8;
        }
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context,1,numDown2);
        numericWheelAdapter.setItemResource(R.layout.wheel_text_centered);
        numericWheelAdapter.setItemTextResource(R.id.text);
        whv_bpc_up.setViewAdapter(numericWheelAdapter);
        // Wheel items are zero-based, so a beat count n sits at index n-1.
        whv_bpc_up.setCurrentItem(numUp-1);
        whv_bpc_up.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Index newValue stands for the count newValue+1.
                numUp = newValue+1;
                onChangeBpcListener.onChangeBpc(numUp,numDown);
            }
        });

        //拍子下
        whv_bpc_down = view.findViewById(R.id.whv_bpc_down);
        ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(context,new Integer[]{2,4,8});
        arrayWheelAdapter.setItemResource(R.layout.wheel_text_centered);
        arrayWheelAdapter.setItemTextResource(R.id.text);
        whv_bpc_down.setViewAdapter(arrayWheelAdapter);
        // Maps 2, 4 and 8 to indices 0, 1 and 2. Any other value selects the 8 entry.
        whv_bpc_down.setCurrentItem(numDown==2?0:(numDown==4?1:2));
        whv_bpc_down.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Converts the index to the note value as 2^(index+1): 0 gives 2, 1 gives 4, 2
                // gives 8.
                int value = (int) Math.pow(2,newValue+1);
                int max = value==4?6:value;
                numDown = value;
                numericWheelAdapter.setMaxValue(max);
                // Only a move to a smaller note value can push the beat count over range, so only
                // then is numUp clamped. For example, going from 7/8 to index 1 gives value 4, so
                // numUp becomes 4 at index 3.
                if(newValue<oldValue) {
                    if (numUp>numDown){
                        numUp = value;
                        whv_bpc_up.setCurrentItem(numUp-1);
                    }
                }
                onChangeBpcListener.onChangeBpc(numUp,numDown);

            }
        });

        iv_minus1 = view.findViewById(R.id.iv_minus1);
        iv_minus2 = view.findViewById(R.id.iv_minus2);
        iv_plus1 = view.findViewById(R.id.iv_plus1);
        iv_plus2 = view.findViewById(R.id.iv_plus2);

    }

    private void initEvent() {
        iv_minus1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at index 0, the one-beat entry.
                if(whv_bpc_up.getCurrentItem()-1>=0){
                    whv_bpc_up.setCurrentItem(whv_bpc_up.getCurrentItem()-1);
                }
            }
        });
        iv_minus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(whv_bpc_down.getCurrentItem()-1>=0){
                    whv_bpc_down.setCurrentItem(whv_bpc_down.getCurrentItem()-1);
                }
            }
        });
        
        iv_plus1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same limits as the wheel adapter. For example, numDown 4 allows indices
                // up to 5, which is six beats.
                int max = numDown==4?6:numDown;
                if(whv_bpc_up.getCurrentItem()+1<max){
                    whv_bpc_up.setCurrentItem(whv_bpc_up.getCurrentItem()+1);
                }
            }
        });
        iv_plus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lower wheel has three items, so index 2 is the last.
                if(whv_bpc_down.getCurrentItem()+1<3){
                    whv_bpc_down.setCurrentItem(whv_bpc_down.getCurrentItem()+1);
                }
            }
        });
    }

    /**
     * Dims the host window first, then anchors the popup at the bottom, raised by the bpc_pop
     * dimension.
     */
    public void showAtLocation(){
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
        lp.alpha = 0.5f;
        ((Activity)context).getWindow().setAttributes(lp);
        showAtLocation(view, Gravity.BOTTOM,0,(int)context.getResources().getDimension(R.dimen.bpc_pop));
    }
}
