/*
 * Runs start() and prints the games list, each league line followed by its indented rows, then
 * draws the whole window into a bitmap.
 */
package com.evvirio.microtech;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as the device: mvn test -Dtest=StartExample
 * Prints what the games screen lists and saves a screenshot to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

    @Test
    public void run() throws Exception {
        ExpandableListView list = start().getView().findViewById(R.id.list);
        ExpandableListAdapter games = list.getExpandableListAdapter();
        for (int g = 0; g < games.getGroupCount(); g++) {
            // getGroupView and getChildView get no convertView, so each row is inflated fresh and
            // read directly, without the list laying it out.
            System.out.println(text(games.getGroupView(g, true, null, list), R.id.league));
            for (int c = 0; c < games.getChildrenCount(g); c++) {
                View row = games.getChildView(g, c, false, null, list);
                System.out.println("  " + text(row, R.id.time) + "  " + text(row, R.id.teams) + "  "
                        + text(row, R.id.score) + "  tip " + text(row, R.id.tip));
            }
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the class-level NATIVE graphics
        // mode lets draw() render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The screenshot.file system property overrides the default path; PNG is lossless, so the
        // quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot.file", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
