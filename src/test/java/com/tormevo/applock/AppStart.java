/*
 * Produces a home-screen picture and a text dump rather than assertions. start fills the package
 * list, builds MainActivity through its lifecycle and waits until the app list has a row beyond
 * its headers before capturing. savePng and printTexts are static helpers that work on any
 * activity or view tree.
 */
package com.tormevo.applock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevo.applock.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;


/**
 * The start: Robolectric is the app's host. It installs a few launcher apps, starts the launcher
 * activity (the manifest's Application comes first), lets the main looper run, saves the screen to
 * target/home.png and prints the texts it shows. Run: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    /**
     * Walks the tree depth first, skipping any view that is not VISIBLE together with all of its
     * children, so hidden parts add no text; empty texts are skipped too.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 720x1280 px is the configured 360x640 dp screen at the xhdpi factor of 2; EXACTLY specs
        // fix the decor view to that size before it is laid out and drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws; PNG is lossless, so the
        // quality value 100 is ignored.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        installLauncherApp("com.whatsapp", "WhatsApp");
        installLauncherApp("com.android.settings", "Settings");
        installLauncherApp("com.example.notes", "Notes");
        installLauncherApp("com.example.bank", "Bank");

        // setup runs create, start, post-create, resume and visible, so the list is attached and
        // showing before the wait.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(com.tormevo.applock.pro.R.id.appListView);
        // Header rows are excluded, so the condition passes only once at least one app row is in
        // the list.
        waitUntil(() -> list.getCount() > list.getHeaderViewsCount());
        // A relative path, resolved against the working directory the test runs in.
        File png = new File("target/home.png");
        savePng(activity, png);
        System.out.println("Home screen saved to " + png.getAbsolutePath() + "; it shows:");
        printTexts(activity.getWindow().getDecorView());
    }
}
