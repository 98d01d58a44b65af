/*
 * Launches the app as a device would, prints the home screen's title and each bookshelf entry,
 * then renders the whole window into a bitmap and writes it as a PNG.
 */
package com.zenbenor.guwen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example of the README: launches the app under Robolectric as Android does, prints what
 * the home screen shows and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity main = AppStart.launch();
        System.out.println("Title: " + ((TextView) main.findViewById(R.id.midTitle)).getText());
        GridView grid = main.findViewById(R.id.grid_bookshelf);
        // getChildCount counts only the item views the GridView has laid out, so this lists what
        // is on screen rather than everything the adapter holds.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("Book " + (i + 1) + ": " + ((TextView) grid.getChildAt(i).findViewById(R.id.textview_name)).getText());
        }
        View root = main.getWindow().getDecorView();
        // Width and height come from the laid-out decor view, and createBitmap rejects zero sizes,
        // so this needs launch to have finished layout.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory must
        // already exist or the stream fails to open.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
