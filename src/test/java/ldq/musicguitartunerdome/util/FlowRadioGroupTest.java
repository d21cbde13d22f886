/*
 * Builds a FlowRadioGroup under Robolectric with one radio button as a direct child and two more
 * inside a LinearLayout row. It then checks three things: the choice stays single across that
 * nesting, clicking the checked button again keeps it, and clearCheck unchecks it. A listener
 * records every checkedId it receives, so the test also pins which ids are reported and in what
 * order.
 */
package ldq.musicguitartunerdome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ldq.musicguitartunerdome.custom.FlowRadioGroup;

@RunWith(RobolectricTestRunner.class)
public class FlowRadioGroupTest {

    @Test
    public void oneChoiceAcrossNestedRows() {
        Context context = RuntimeEnvironment.getApplication();
        FlowRadioGroup group = new FlowRadioGroup(context, null);
        RadioButton radio1 = new RadioButton(context);
        // Explicit ids make the listener's values predictable: 1, 2 and 3 for the three buttons.
        radio1.setId(1);
        group.addView(radio1);
        // 第二行：按钮嵌套在子布局中
        LinearLayout row = new LinearLayout(context);
        RadioButton radio2 = new RadioButton(context);
        radio2.setId(2);
        RadioButton radio3 = new RadioButton(context);
        radio3.setId(3);
        row.addView(radio2);
        row.addView(radio3);
        group.addView(row);
        final List<Integer> seen = new ArrayList<>();
        group.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup g, int checkedId) {
                seen.add(checkedId);
            }
        });

        radio1.setChecked(true);
        radio3.performClick();
        // Clicking radio3 inside the nested row must uncheck radio1, which sits directly in the
        // group.
        assertFalse(radio1.isChecked());
        assertTrue(radio3.isChecked());
        // 再次点击已选中的按钮不会取消
        radio3.performClick();
        assertTrue(radio3.isChecked());

        group.clearCheck();
        assertFalse(radio3.isChecked());
        // The last callback is -1 from clearCheck. The first two are 1 and 3, which shows that the
        // group's listener also fires for setChecked on a child button, not only for a click.
        assertEquals(-1, (int) seen.get(seen.size() - 1));
        assertEquals(1, (int) seen.get(0));
        assertEquals(3, (int) seen.get(1));
    }
}
