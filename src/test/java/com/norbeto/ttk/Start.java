/*
 * Runs the app's launcher screen off the device and reports what it shows. main starts a
 * BackendServer, runs the launch test in this JVM through JUnit, stops the server, prints any
 * failure traces and exits 0 or 1. launch resolves the launcher activity from the package manager
 * and builds it under Robolectric. It then pumps the main looper so background answers can arrive,
 * prints the visible texts through the recursive print, and renders the decor view to a PNG. Last,
 * it prints the texts of any dialog still showing. The server has to be running before runClasses,
 * because the test runs against it.
 */
package com.norbeto.ttk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * Starts the app here: the backend stand-in on 127.0.0.1 (api.host points at it), then, under
 * Robolectric, the launcher activity the manifest names. Prints the texts on its screen and draws
 * it to target/start.png.
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.norbeto.ttk.Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) throws Exception {
        // Set before runClasses, so it is already in place when the Robolectric runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        BackendServer backend = BackendServer.start();
        System.out.println("Backend stand-in at " + backend.url());
        // runClasses collects failures in the Result instead of throwing them, so control always
        // reaches the stop below unless the runner itself throws.
        Result result = JUnitCore.runClasses(Start.class);
        backend.stop();
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when every test passed. System.exit also ends the JVM even if
        // the server or Robolectric left threads running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = Host.device();
        // Limiting the intent to this app's package makes resolveActivity return this app's own
        // launcher entry. Without such an entry in the manifest, launcher is null and the next
        // line throws.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        // The class is loaded by the name the manifest resolves to, so whichever activity is the
        // launcher gets built. setup() takes it through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        // 50 rounds of idling plus a 20 ms sleep give background work about one second to post its
        // results to the main thread before the screen is read.
        for (int i = 0; i < 50; i++) { // let the update check answer
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        print(screen);
        // Exact 480 by 800 specs followed by layout give every view a size before draw. Without
        // them the views would draw at zero size into the bitmap.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Drawn to " + png.getAbsolutePath());
        // ShadowDialog keeps every dialog shown during the test, including dismissed ones, so
        // isShowing narrows the output to those still up.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog over it:");
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with its
     * whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the text if it has any, else the hint in brackets, else nothing. For example,
            // an empty field with hint "code" prints "[code]".
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
