/*
 * Runs one Robolectric test that starts whichever activity answers the home intent and writes its
 * drawn window to a PNG file for a person to look at.
 */
package com.torrovex.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Android's part of it, as a host would do it. The home intent is resolved to the
 * launcher activity, which is started, and its home screen is saved as a picture. Run it with
 * mvn test -Dtest=HomeScreenShot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenShot {
    @Test
    public void startLauncher() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // resolveActivity gives null when no manifest entry takes the home intent, so the test
        // then fails here with a NullPointerException.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(home, 0).activityInfo;
        // Makes the intent explicit, so the activity is started with the same action and category
        // a home press carries.
        home.setClassName(info.packageName, info.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity; setup
        // drives create, start, resume and the first layout.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), home).setup().get();

        View screen = launcher.getWindow().getDecorView();
        // The size comes from the laid-out decor view, so a view still at zero width or height
        // makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, which under Maven is the
        // module root, so target must already exist.
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to " + file.getAbsolutePath());
    }
}
