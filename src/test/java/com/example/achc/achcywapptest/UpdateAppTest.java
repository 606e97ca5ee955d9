package com.example.achc.achcywapptest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The update jobs, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void startWithoutServerToastsNetworkFailure() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> "联网失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
