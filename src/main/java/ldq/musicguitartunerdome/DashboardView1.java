/*
 * Draws a half-circle tuning gauge whose needle shows a frequency offset in Hz. Callers push state
 * through the setters, and each setter stores a value and calls invalidate(). onDraw then rebuilds
 * the whole picture from those fields: a grey arc, one tick per Hz across ±10 Hz, a needle clamped
 * to that range and coloured by whether the offset is under 0.5 Hz, and three text lines. One
 * Paint and one RectF are reused for every frame, so each drawing step sets the style, width and
 * colour it needs.
 */
package ldq.musicguitartunerdome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 调音仪表盘：半圆刻度盘 + 指针 + 头部文字。
 * 指针表示实时偏差（Hz），正中为音准，左偏低、右偏高，满刻度为 ±RANGE Hz。
 */
public class DashboardView1 extends View {

    /** 刻度盘两端对应的偏差（Hz） */
    private static final double RANGE = 10;
    /** 偏差小于它时指针为绿色（与调音界面的 0.5 Hz 一致） */
    private static final double IN_TUNE = 0.5;

    private String mHeaderText = "";
    /**
     * Zero means unset, and onDraw then skips the standard-value line.
     */
    private double mStandardSize;// 标准值
    private double mRealTimeValue;// 实时偏差
    private Paint mPaint;
    private RectF mRectF = new RectF();

    public DashboardView1(Context context) {
        this(context, null);
    }

    public DashboardView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setmHeaderText(String headerText) {
        mHeaderText = headerText;
        invalidate();
    }

    /**
     * 设置标准值，并把指针归到正中（传 0 即重置指针，标准值不变）。
     */
    public void setStandardSize(double standardSize) {
        if (standardSize != 0) mStandardSize = standardSize;
        mRealTimeValue = 0;
        invalidate();
    }

    /**
     * 设置实时偏差（检测音高 - 目标音高，Hz）。
     */
    public void setRealTimeValue(double realTimeValue) {
        mRealTimeValue = realTimeValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Stroke scales with width but is never below 4 px; for example, w = 600 gives 10 px.
        float stroke = Math.max(4, w / 60f);
        // The radius is limited by half the width or 80% of the height, minus the stroke so the
        // line is not clipped: w = 600, h = 300 gives min(300, 240) - 10 = 230.
        float radius = Math.min(w / 2f, h * 0.8f) - stroke;
        float cx = getPaddingLeft() + w / 2f;
        // The centre sits one radius plus one stroke below the top padding, so only the upper
        // half-circle is in view.
        float cy = getPaddingTop() + radius + stroke;
        // 刻度弧：180° 到 360°
        mRectF.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        // Canvas angles run clockwise from 3 o'clock with y pointing down, so starting at 180° and
        // sweeping 180° traces the upper half from left to right.
        canvas.drawArc(mRectF, 180, 180, false, mPaint);
        // 刻度：每 1 Hz 一格，正中加粗
        for (int i = (int) -RANGE; i <= RANGE; i++) {
            // Maps -10..+10 Hz onto 180°..360°: i = -10 gives 180° (left end), 0 gives 270°
            // (straight up), and +5 gives 315°.
            double angle = Math.toRadians(270 + i * 90 / RANGE);
            // The centre tick is twice as long as the others.
            float inner = radius - stroke * (i == 0 ? 4 : 2);
            mPaint.setStrokeWidth(i == 0 ? stroke / 2 : stroke / 4);
            mPaint.setColor(i == 0 ? Color.rgb(0x2e, 0x9e, 0x4f) : Color.GRAY);
            canvas.drawLine(cx + (float) (inner * Math.cos(angle)), cy + (float) (inner * Math.sin(angle)),
                    cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), mPaint);
        }
        // 指针
        double value = Math.max(-RANGE, Math.min(RANGE, mRealTimeValue));
        double angle = Math.toRadians(270 + value * 90 / RANGE);
        // The in-tune test uses the unclamped offset.
        boolean inTune = Math.abs(mRealTimeValue) < IN_TUNE;
        mPaint.setStrokeWidth(stroke / 2);
        mPaint.setColor(inTune ? Color.rgb(0x2e, 0x9e, 0x4f) : Color.rgb(0xd9, 0x3b, 0x3b));
        float len = radius - stroke * 2;
        canvas.drawLine(cx, cy, cx + (float) (len * Math.cos(angle)), cy + (float) (len * Math.sin(angle)), mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        // The filled circle covers the root of the needle at the pivot.
        canvas.drawCircle(cx, cy, stroke, mPaint);
        // 头部文字、标准值与偏差
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(radius / 5);
        canvas.drawText(mHeaderText, cx, cy - radius / 2, mPaint);
        mPaint.setTextSize(radius / 7);
        if (mStandardSize != 0) {
            // Placed just inside the top of the arc; the radius / 7 term drops the baseline by one
            // text height.
            canvas.drawText(format(mStandardSize), cx, cy - radius + stroke * 4 + radius / 7, mPaint);
        }
        // Only positive values get a "+"; negatives carry their own "-" from String.format, and
        // zero prints as "0.00". The header text is appended after the number.
        canvas.drawText((mRealTimeValue > 0 ? "+" : "") + String.format("%.2f", mRealTimeValue) + " " + mHeaderText,
                cx, cy - radius / 5, mPaint);
    }

    private static String format(double v) {
        // Whole numbers print without ".0": 440.0 gives "440", and 440.5 gives "440.5".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
