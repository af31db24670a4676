/*
 * Starts the launcher activity Sleepmeter the way a launcher would, under Robolectric with native
 * graphics on a 360 by 640 dp extra-high-density screen, and drains the main looper so queued work
 * runs. It then draws the whole window into a bitmap and writes it as a PNG whose path it prints;
 * it asserts nothing.
 */
package com.rennotec.android.applications.sleepmeter.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not one of the tests): starts the launcher activity as the launcher
 * does, under Robolectric, lets it settle and writes a PNG of its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // decor view is laid out before its size is read.
        Sleepmeter activity = Robolectric.buildActivity(Sleepmeter.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path can be set with the system property "start.png"; the relative default resolves
        // against the working directory, and it is made absolute so the printed path is complete.
        File png = new File(System.getProperty("start.png", "target/sleepmeter-start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The main screen is drawn in " + png);
    }
}
