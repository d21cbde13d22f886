/*
 * A WebView subclass that only adds the two constructors, so it can be created in code or inflated
 * from layout XML.
 */
package ldq.musicguitartunerdome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 内容页显示网页的WebView，设置由各页面自己完成
 */
public class RichTextView extends WebView {

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
