/*
 * Checks the home bookshelf after launch and after configuration changes. launch must run before
 * change, because change drives the shared AppStart.controller. change applies a configuration,
 * waits for the re-created activity and checks it with assertShelf. The second test turns the
 * screen, then raises the font scale, and checks that the shelf still opens a book.
 */
package com.zenbenor.guwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The order is the grid order, so index 1 is the second name, which the title check below
     * relies on.
     */
    static final String[] NAMES = {"名篇短文", "唐宋散文", "汉魏六朝", "先秦诸子"};

    @Test
    public void launcherStartShowsBookshelfOfBundledBooks() {
        MainActivity main = AppStart.launch();

        // Once MainActivity is up, the launcher activity must be finishing.
        assertTrue(StartActivity.s_this.isFinishing());
        assertShelf(main);
    }

    static void assertShelf(MainActivity main) {
        GridView grid = main.findViewById(R.id.grid_bookshelf);
        assertEquals(NAMES.length, grid.getChildCount());
        for (int i = 0; i < NAMES.length; i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.textview_name);
            assertEquals(NAMES[i], name.getText().toString());
            // Each item's background must be a plain ColorDrawable, or the cast fails.
            int color = ((ColorDrawable) grid.getChildAt(i).findViewById(R.id.layout_book_item).getBackground()).getColor();
            assertEquals(MainHomeFragment.Color_GuWen, color);
        }
    }

    @Test
    public void bookshelfStaysWholeWhenTurnedOrTheFontGrows() {
        AppStart.launch();
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        change(config);
        RuntimeEnvironment.setFontScale(1.3f);
        MainActivity main = change(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        // 1.3 was requested but 1.1 is read back, because MainActivity clamps the font scale.
        assertEquals(1.1f, main.getResources().getConfiguration().fontScale, 0.001f);

        ReadingTest.tapRow(main, R.id.grid_bookshelf, 1);
        // Tapping row 1 opens NAMES[1], and the title carries that name together with its piece
        // count.
        assertEquals("唐宋散文（共2篇）", ((TextView) main.findViewById(R.id.midTitle)).getText().toString());
    }

    static MainActivity change(Configuration config) {
        AppStart.controller.configurationChange(config).visible(); // Robolectric shows no re-created window itself
        // Runs queued main-thread work so the re-created fragment is attached before the activity
        // is inspected.
        ShadowLooper.idleMainLooper();
        MainActivity main = AppStart.controller.get();
        assertShelf(main);
        // Exactly one child in the fragment container shows that re-creation did not stack a
        // second fragment on the old one.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragment_content_main)).getChildCount());
        return main;
    }
}
