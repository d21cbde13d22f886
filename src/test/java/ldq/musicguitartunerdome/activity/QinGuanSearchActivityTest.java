/*
 * Robolectric tests for the shop search screen and its search history. setUp writes five history
 * entries, A to E, under numbered keys in the "MusicGuitarTuner" preferences before any screen is
 * built, so the history list starts from a known state. One test goes from the shop list to
 * search: it checks the recommended shops, submits with Enter, opens a result and reads the
 * history again after a pause and resume. The other test refills, deletes and clears history rows.
 */
package ldq.musicguitartunerdome.activity;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import ldq.musicguitartunerdome.R;
import ldq.musicguitartunerdome.TestSupport;
import ldq.musicguitartunerdome.base.BaseAdapter;

/**
 * 搜索琴馆：推荐琴馆、回车搜索、打开结果，以及最多五条、新的在前的搜索历史。
 */
@RunWith(RobolectricTestRunner.class)
public class QinGuanSearchActivityTest {
    @After
    public void settle() {
        TestSupport.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
        SharedPreferences.Editor editor = app.getSharedPreferences("MusicGuitarTuner", Context.MODE_PRIVATE).edit();
        String[] names = {"A", "B", "C", "D", "E"};
        // Key index i holds names[i], so A sits in slot 0 and E in slot 4.
        for (int i = 0; i < names.length; i++) editor.putString("qg_search_history" + i, names[i]);
        editor.commit();
    }

    private static List<?> rows(Activity activity, int id) {
        // Unlike the list screen helper this returns the adapter list as is, so polls check it for
        // null before reading its size.
        return ((BaseAdapter<?>) ((RecyclerView) activity.findViewById(id)).getAdapter()).list;
    }

    @Test
    public void searchOpensShopAndRecordsItFirst() {
        QinGuanActivity shops = Robolectric.buildActivity(QinGuanActivity.class).setup().get();
        shops.findViewById(R.id.tv_search).performClick();
        ActivityController<QinGuanSearchActivity> controller =
                Robolectric.buildActivity(QinGuanSearchActivity.class, shadowOf(shops).getNextStartedActivity()).setup();
        QinGuanSearchActivity activity = controller.get();
        // 推荐琴馆（recommend = 1）
        TestSupport.waitFor(() -> rows(activity, R.id.rv_search) != null && rows(activity, R.id.rv_search).size() == 7);
        assertTrue(activity.findViewById(R.id.rv_search).isShown());

        EditText search = activity.findViewById(R.id.et_search);
        // 什么都没输就按搜索：列出全部已审核的琴馆
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestSupport.waitFor(() -> rows(activity, R.id.rv_search_http) != null && rows(activity, R.id.rv_search_http).size() == 23);
        search.setText("琴坊");
        // Down and up are both sent for a typed query, which must still give one result.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        RecyclerView results = activity.findViewById(R.id.rv_search_http);
        // 审核中的"断桥琴坊"不在结果里
        TestSupport.waitFor(() -> results.getChildCount() == 1);
        assertTrue(results.isShown());
        assertFalse(activity.findViewById(R.id.rv_search).isShown());
        View row = results.getChildAt(0);
        assertEquals("孤山斫琴坊", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(QinGuanDetatilActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5, detail.getIntExtra("id", 0));
        // Pausing and resuming reloads the history: the opened shop goes first and E drops off,
        // keeping five entries.
        controller.pause().resume();
        assertEquals(Arrays.asList("孤山斫琴坊", "A", "B", "C", "D"), rows(activity, R.id.rv_search_history));
    }

    @Test
    public void historyRowsRefillDeleteAndClear() {
        ActivityController<QinGuanSearchActivity> controller = Robolectric.buildActivity(QinGuanSearchActivity.class).setup();
        QinGuanSearchActivity activity = controller.get();
        RecyclerView history = activity.findViewById(R.id.rv_search_history);
        TestSupport.waitFor(() -> history.getChildCount() == 5);

        // Tapping the fourth row (index 3) puts D into the search box and shows the search area.
        history.getChildAt(3).performClick();
        EditText search = activity.findViewById(R.id.et_search);
        assertEquals("D", search.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search).getVisibility());

        // Deleting the row at index 1 removes B, and the next pause and resume shows the deletion
        // was saved.
        history.getChildAt(1).findViewById(R.id.iv_clear).performClick();
        assertEquals(Arrays.asList("A", "C", "D", "E"), rows(activity, R.id.rv_search_history));
        search.setText("");
        controller.pause().resume();
        assertEquals(Arrays.asList("A", "C", "D", "E"), rows(activity, R.id.rv_search_history));

        // Clear all empties the history and hides its section.
        activity.findViewById(R.id.btn_clear).performClick();
        assertTrue(rows(activity, R.id.rv_search_history).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_history).getVisibility());
    }
}
