package com.app.rrzclient;

import static org.junit.Assert.assertEquals;

import com.app.rrzclient.utils.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Before
    public void server() {
        AppHarness.server();
    }

    @Test
    public void startsAsVisitor() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.waitUntil(() -> "4".equals(UserManager.getInstance().getType()));
        assertEquals("4", UserManager.getCurrentUser().getType());
    }

    @Test
    public void signedInUserAutoLogsIn() {
        String id = AppHarness.signIn("2", "13800000001", true).getId();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.waitUntil(() -> AppHarness.server().users.get(id) != null);
        assertEquals(id, UserManager.getInstance().getId());
    }
}
