/*
 * Starts the app's main screen under Robolectric and checks the four bottom tab labels and the
 * three category tabs. It then waits until the recommended feed's first video has its thumbnail,
 * draws the whole window into a bitmap and writes it as a PNG under target. The native graphics
 * mode set on the class is what makes the draw produce real pixels, so the saved picture shows
 * what a user would see.
 */
package com.zalvania.businessmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.zalvania.businessmanage.Home.MyVideoPlayer;
import com.zalvania.businessmanage.Public.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start of the app (README's start command): MainActivity with its tabs and the first recommended video, drawn to a PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends AppTestCase {

    @Test
    public void launcherOpensWithItsTabsAndSavesAPicture() throws Exception {
        MainActivity a = open(MainActivity.class, null);
        View content = root(a);
        assertEquals("首页", text(content, R.id.tv_tab_home));
        assertEquals("需求", text(content, R.id.tv_tab_friend));
        assertEquals("消息", text(content, R.id.tv_tab_message));
        assertEquals("我的", text(content, R.id.tv_tab_mine));
        TabLayout tabs = a.findViewById(R.id.tab_category);
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());
        assertEquals("同城", tabs.getTabAt(1).getText().toString());
        assertEquals("关注", tabs.getTabAt(2).getText().toString());
        RecyclerView feed = a.findViewById(R.id.recyclerView);
        waitFor(() -> feed.getChildCount() > 0);
        // The first feed row's player thumbnail is awaited so the screenshot is not taken with an
        // empty cover.
        waitForPicture(((MyVideoPlayer) feed.getChildAt(0).findViewById(R.id.mp_video)).thumbImageView);

        View decor = a.getWindow().getDecorView();
        // The bitmap takes the window's full size, so the picture covers the status area and the
        // tabs as well as the feed.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screenshot.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect; compress returns false if the
            // bitmap could not be written, which fails the test.
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("First screen saved to " + out.getAbsolutePath());
    }
}
