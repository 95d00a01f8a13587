package com.app.rrzclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.PasswordUtils;
import com.app.rrzclient.utils.UserManager;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import server.ApiServer;

/** Starts the replacement server once per sandbox and points the app at it; waits on the main looper. */
public final class AppHarness {

    private static ApiServer server;

    private AppHarness() {
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("apiBase", "http://127.0.0.1:" + server.port() + "/api:");
            System.setProperty("webBase", "http://127.0.0.1:" + server.port() + "/app/");
        }
        return server;
    }

    /**
     * Registers a user of this type ("1" lawyer, "2" person, "3" company) on the server, password "abc123",
     * marks it verified when asked, and stores it as the app's signed-in user.
     */
    public static UserBean signIn(String type, String phone, boolean verified) {
        JSONObject u = server().signUp(type, phone, PasswordUtils.encrypt("abc123"));
        if (verified) {
            try {
                server().users.get(u.optString("id")).put("auth", "2").put("level", "2");
                u.put("auth", "2").put("level", "2");
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        UserBean bean = CommonUtils.parseObject(u, UserBean.class);
        UserManager.saveUser(bean);
        return bean;
    }

    /** Runs the main looper until the condition holds (replies arrive from Volley's threads). */
    public static void waitUntil(BooleanSupplier condition) {
        await(condition, true);
    }

    /** Waits without running the main looper, so the replies that arrive meanwhile stay undelivered. */
    public static void waitOffLooper(BooleanSupplier condition) {
        await(condition, false);
    }

    private static void await(BooleanSupplier condition, boolean runLooper) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (runLooper) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("condition not met within 10 s");
    }

    /** A layout pass over the view at its size, as the screen runs one when it redraws or scrolls. */
    public static void layout(View v) {
        v.forceLayout();
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    /** A finger put down and lifted at this point of the view. */
    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
