/*
 * Test helpers shared by the app's test bases. One is a wait loop that drives Robolectric's main
 * looper until a condition is met; the other resets the app's and the support library's singletons
 * between tests. Callers run forgetAppSingletons after each test, and AimTestBase also runs it
 * before each test, so every test's application builds fresh instances.
 */
package com.zendetec.aim;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zendetec.aim.bluetooth.chisel.CHZLConnector;
import com.zendetec.aim.bluetooth.connectors.RCConnector;
import com.zendetec.aim.data.cache.MeasurementsAndSVGCache;
import com.zendetec.aim.data.guest.GuestMeasurements;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.muscle_man.MuscleManStringDbManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What the app's tests share: waiting on the main looper, and forgetting the app's singletons. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Runs the main looper, where Volley, AsyncTask, local broadcasts and the device stand-ins
     * deliver, its clock in step with real time, until the condition gives a value (or true).
     */
    public static <V> V runMainLooperUntil(String what, Callable<V> condition) throws Exception {
        // Gives up after 20 seconds. Each round advances the looper 10 ms and sleeps 10 ms, so the
        // looper's clock keeps pace with the wall clock.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            V value = condition.call();
            // Null and Boolean.FALSE mean not yet; any other value, Boolean or not, ends the wait
            // and is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        fail("timed out waiting for " + what);
        // Never reached, since fail throws; the compiler still needs a return.
        return null;
    }

    /**
     * The app and the support library keep these in statics, which would outlive each test's
     * application (its receivers, its database): the next getInstance makes new ones.
     */
    public static void forgetAppSingletons() throws Exception {
        for (Class<?> singleton : new Class<?>[]{MeasurementsAndSVGCache.class, MuscleManStringDbManager.class,
                MeasurementDbManager.class, GuestMeasurements.class, RCConnector.class, CHZLConnector.class,
                LocalBroadcastManager.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                // Clears only static fields typed as the class itself, which leaves constants and
                // other statics alone.
                if (field.getType() == singleton && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ZendetecApplication.guestGender = null;
    }
}
