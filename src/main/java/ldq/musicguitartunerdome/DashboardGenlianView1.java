/*
 * Adds nothing to DashboardView1: both constructors pass straight to the parent, so drawing and
 * the setters are inherited unchanged.
 */
package ldq.musicguitartunerdome;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 经典跟练页的调音仪表盘，与 DashboardView1 相同。
 */
public class DashboardGenlianView1 extends DashboardView1 {

    public DashboardGenlianView1(Context context) {
        super(context);
    }

    public DashboardGenlianView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
