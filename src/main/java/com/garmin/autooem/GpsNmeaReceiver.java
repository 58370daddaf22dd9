package com.garmin.autooem;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * A class to present updates to GPS location via the JNI interface.
 * 
 */
public class GpsNmeaReceiver implements GpsStatus.NmeaListener, OnNmeaMessageListener, LocationListener
{
    /**
     * String to identify this class in logs.
     */
    static final String TAG = GpsNmeaReceiver.class.getSimpleName();

    /**
     * A reference to the Android Context.
     */
    private Context context;

    /**
     * A reference to the Android LocationManager.
     */
    LocationManager locationManager;

    /**
     * Method to update the native NMEA message handler.
     * 
     * @param sentence
     *            Specifies the NMEA sentance to update
     */
    public static native void onNmeaUpdate(String sentence);

    /**
     * A task to start listening for GPS messages.
     */
    private Runnable locationTask = new GpsStartTask(this);

    /**
     * A null LocationManager is only logged here. Later calls still use the field.
     */
    public GpsNmeaReceiver(Context theContext) {
        Log.v(TAG, "GpsNmeaReceiver object constructor");
        context = theContext;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            Log.e(TAG, "Unable to get LocationManager service");
        }
    }

    /**
     * Registration is posted to the main looper, so the listeners are always added on the main
     * thread whatever thread calls this.
     */
    public final void startListening() {
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(locationTask);
    }

    /**
     * Removes both registrations that GpsStartTask adds.
     */
    public final void stopListening() {
        locationManager.removeNmeaListener((OnNmeaMessageListener) this);
        locationManager.removeUpdates(this);
    }

    /**
     * The location callbacks do nothing; only NMEA sentences are forwarded to native code.
     */
    @Override
    public void onLocationChanged(Location loc) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    // The platform ignores GpsStatus.NmeaListener registrations (addNmeaListener returns false on
    // SDK 35), so GpsStartTask registers this listener and sentences arrive here.
    @Override
    public void onNmeaMessage(String message, long timestamp) {
        onNmeaReceived(timestamp, message);
    }

    @Override
    public void onNmeaReceived(long timestamp, String nmeaMsg) {
        String nmeaMessage = null;

        // Sentences of five characters or fewer are dropped. Native code always gets a
        // newline-terminated string, e.g. "$GPGGA,..." becomes "$GPGGA,...\n".
        if (nmeaMsg.length() > 5) {
            char lastchar = nmeaMsg.charAt(nmeaMsg.length() - 1);
            if (lastchar != '\n') {
                // If no newline is included, add one
                nmeaMessage = nmeaMsg + "\n";
            } else {
                nmeaMessage = nmeaMsg;
            }
            onNmeaUpdate(nmeaMessage);
        }
    }

}
