/*
 * Draws a ring split into copiesNumber equal slots and highlights one slot with a coloured arc.
 * addPosition steps to the next slot, wraps to zero and redraws. setPosition only stores the
 * value, so the caller must invalidate the view to see the change.
 */
package ldq.musicguitartunerdome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AnnularView extends View {
    private int copiesNumber;
    /**
     * Starts at -1 so the first addPosition lands on slot 0.
     */
    private int position = -1;
    private static final float WIDTH = 30;
    private Context context;
    private Paint paint;

    public AnnularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AnnularView(Context context, int copiesNumber) {
        super(context);
        this.context = context;
        this.copiesNumber = copiesNumber;
    }

    public void setCopiesNumber(int copiesNumber) {
        this.copiesNumber = copiesNumber;
    }

    public void addPosition() {
        // Wraps after the last slot, e.g. with 4 slots position 3 becomes 0.
        if (++position >= copiesNumber) {
            position = 0;
        }
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initPaint();
        drawUI(canvas);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawUI(Canvas canvas) {
        // Sweep angle of one slot, e.g. 4 slots gives 90 degrees. copiesNumber must be set above
        // zero before drawing.
        float percent = 360f / copiesNumber;

        //绘制圆环
        float x = getWidth() / 2;
        // The centre uses half the width for both axes, and the radius is inset by the stroke
        // width.
        float r = x - WIDTH;
        paint.setColor(0xff95875a);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(WIDTH);
        paint.setAntiAlias(true);
        canvas.drawCircle(x, x, r, paint);

        //绘制当前位置圆弧
        RectF oval = new RectF(x - r, x - r, x + r, x + r);
        if (position == 0) {
            paint.setColor(0xffc98700);
        } else {
            paint.setColor(0xffc69d00);
        }
        // Adding 270 moves slot 0 to the top, since angle 0 points right. For example, with 4
        // slots position 1 starts at 360 and sweeps 90. Slot 0 gets its own colour.
        canvas.drawArc(oval, position * percent + 270, percent, false, paint);
    }
}
