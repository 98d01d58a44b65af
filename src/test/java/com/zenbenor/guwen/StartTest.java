package com.zenbenor.guwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartShowsBookshelfOfBundledBooks() {
        MainActivity main = AppStart.launch();

        assertTrue(StartActivity.s_this.isFinishing());
        GridView grid = main.findViewById(R.id.grid_bookshelf);
        String[] names = {"名篇短文", "唐宋散文", "汉魏六朝", "先秦诸子"};
        assertEquals(names.length, grid.getChildCount());
        for (int i = 0; i < names.length; i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.textview_name);
            assertEquals(names[i], name.getText().toString());
            int color = ((ColorDrawable) grid.getChildAt(i).findViewById(R.id.layout_book_item).getBackground()).getColor();
            assertEquals(MainHomeFragment.Color_GuWen, color);
        }
    }
}
