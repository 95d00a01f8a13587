/*
 * Starts ApiServer as a separate JVM on a free port and points the app at it through the apiBase
 * system property. It then runs MainActivity under Robolectric for about five seconds, prints the
 * visible texts of the first screen and writes a PNG of it to target/start-screen.png. The finally
 * block destroys the server process whether or not the screen steps succeed.
 */
package com.app.rrzclient;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

/**
 * The start (README): runs the replacement server as its own process, launches MainActivity under
 * Robolectric against it, prints what the first screen shows and saves a screenshot under target/.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket closes so the server can
        // bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Under Maven surefire the test class path sits in its own property, so the child JVM
        // falls back to java.class.path only outside it.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
                "server.ApiServer", String.valueOf(port)).inheritIO().start();
        try {
            waitForPort(port);
            System.setProperty("apiBase", "http://127.0.0.1:" + port + "/api:");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Idling the main looper every 50 ms for five seconds lets replies posted to it run
            // before the screen is read.
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = main.getWindow().getDecorView();
            System.out.println("== first screen ==");
            print(root);
            // The xhdpi qualifier doubles dp to pixels, so the 360 by 640 dp screen gives a bitmap
            // of about 720 by 1280.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.destroy();
        }
    }

    /**
     * Walks depth first and skips an invisible view together with all its children; any TextView
     * subclass, buttons included, prints its text when not empty.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }

    private static void waitForPort(int port) throws InterruptedException {
        // Up to 200 tries 100 ms apart, about 20 seconds; the first connection that succeeds ends
        // the wait.
        for (int i = 0; i < 200; i++) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("server did not start on port " + port);
    }
}
