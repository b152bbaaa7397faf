package com.startapp.common;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public final class PhoneStateTracker {

    private volatile PhoneStateListener phoneStateListener = null;
    private volatile static PhoneStateTracker instance = null;
    volatile String status = "e106";

    /**
     * Stops listening
     * @param context the context to use.
     */
    public final void stopListening(Context context) {
        updateListening(context, PhoneStateListener.LISTEN_NONE);
    }

    private void updateListening(Context context, int events) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE as events unregisters the listener; if listening never started, there is no
        // listener to pass, and the telephony manager would fail on null.
        if (phoneStateListener != null) {
            tm.listen(phoneStateListener, events);
        }
    }

    /**
     * Starts Phone state info tracker.
     * Updates the result when it is ready.
     * @param context the context to use.
     */
    public static synchronized void start2(final Context context){
        // Only the first call starts tracking; later calls return without creating a second
        // listener or thread.
        if (instance == null) {
            instance = new PhoneStateTracker();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The listener's callbacks run on the looper of the thread that creates it, so
                    // this worker thread needs its own looper before the listener is built.
                    Looper.prepare();
                    try {
                        instance.phoneStateListener = new PhoneStateListener() {
                            @Override
                            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                                super.onSignalStrengthsChanged(signalStrength);
                                if (signalStrength.isGsm()) {
                                    instance.status = String.valueOf(signalStrength.getGsmSignalStrength());
                                } else {
                                    instance.status = String.valueOf(signalStrength.getCdmaDbm());
                                }
                            }
                        };
                        instance.updateListening(context, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    } catch (Throwable e) {
                        // Marks that the listener could not be created or registered, replacing
                        // the initial code so callers can tell the two apart.
                        instance.status = "e107";
                    }
                    // Keeps this thread alive to deliver signal callbacks; the loop never returns
                    // here, so the thread runs for the life of the process.
                    Looper.loop();
                }
            });
            t.start();
        }
    }

    /**
     * Gets the singleton instance.
     * @return PhoneStateTracker instance (singleton)
     */
    public static PhoneStateTracker getInstance() {
        // Returns null until start2 has been called.
        return instance;
    }

    /**
     * @return Returns the tracked phone state, or a status code while it is not available
     */
    public final String getStatus() {
        return status;
    }

}
