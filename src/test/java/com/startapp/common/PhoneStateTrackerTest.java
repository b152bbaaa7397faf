/*
 * Robolectric tests of the PhoneStateTracker singleton as seen from outside: start2 creates one
 * shared instance whose status is "e106" before any reading, and a repeat call keeps that
 * instance. Readings pushed through the shadow TelephonyManager then change the status until
 * stopListening is called. A context that gives no TelephonyManager yields "e107". Each test
 * begins by clearing the static instance.
 */
package com.startapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateTrackerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony =
            shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

    @Before
    public void resetTracker() throws Exception {
        // Clears the private static field by reflection, so the null check in the first test
        // cannot be broken by a tracker left over from an earlier test.
        Field instance = PhoneStateTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void tracksGsmAndCdmaReadingsUntilStopped() throws Exception {
        assertNull(PhoneStateTracker.getInstance());
        PhoneStateTracker.start2(context);
        PhoneStateTracker tracker = PhoneStateTracker.getInstance();
        assertEquals("e106", tracker.getStatus());
        PhoneStateTracker.start2(context);
        assertSame(tracker, PhoneStateTracker.getInstance());
        // Waits up to 500 × 10 ms = 5 s for a listener to be registered, because the test allows
        // registration to finish after start2 returns.
        for (int i = 0; i < 500 && telephony.getListener() == null; i++) {
            Thread.sleep(10);
        }

        // Only the GSM part carries a value (-89). The default CDMA reading is unset, so the GSM
        // value decides the expected "12".
        SignalStrength gsm = reading(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-89, 0, 0));
        telephony.setSignalStrength(gsm);
        awaitStatus("12");
        telephony.setSignalStrength(reading(new CellSignalStrengthCdma(-75, -10, -80, -10, 5), new CellSignalStrengthGsm()));
        awaitStatus("-75");

        // After this call, pushing the GSM reading again must leave the status at the CDMA value.
        tracker.stopListening(context);
        telephony.setSignalStrength(gsm);
        assertEquals("-75", tracker.getStatus());
    }

    @Test
    public void reportsE107WithoutTelephonyManager() throws Exception {
        // This wrapper returns null for every service name, so the tracker cannot get a
        // TelephonyManager.
        PhoneStateTracker.start2(new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        });
        awaitStatus("e107");
    }

    /**
     * The Wcdma, Tdscdma, Lte and Nr parts are default-constructed, so only the CDMA and GSM
     * arguments vary between readings.
     */
    private static SignalStrength reading(CellSignalStrengthCdma cdma, CellSignalStrengthGsm gsm) {
        return new SignalStrength(cdma, gsm, new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(), new CellSignalStrengthNr());
    }

    /**
     * Polls for up to 5 s, then asserts, so a timeout fails with the status actually reached.
     */
    private static void awaitStatus(String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !expected.equals(PhoneStateTracker.getInstance().getStatus()); i++) {
            Thread.sleep(10);
        }
        assertEquals(expected, PhoneStateTracker.getInstance().getStatus());
    }
}
