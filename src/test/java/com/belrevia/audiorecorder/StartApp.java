/*
 * Runs the app's home activity under Robolectric, prints every visible text on it and on any
 * dialog shown over it, and saves a rendering as a PNG. printTexts walks the view tree, and
 * TestSupport.layOut gives the decor a size before it is drawn.
 */
package com.belrevia.audiorecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevia.audiorecorder.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app as Android does (the manifest's application class, then the
 * launcher activity), prints what the home screen shows and writes a picture of it to
 * target/home-screen.png. Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, as a launch would.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the tasks posted to the main looper during startup, so the views and dialogs they
        // create exist before printing.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== Home screen");
        printTexts(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was created but has since closed is skipped.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog over it");
            printTexts(dialog.getWindow().getDecorView());
        }
        // Without measure and layout the decor has no size and draws nothing.
        TestSupport.layOut(decor);
        // Uses the same 1080x1920 size as layOut.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        // Creates the target folder if the build has not made it yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Stops at hidden views, so the texts of a hidden group's children are not printed either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
