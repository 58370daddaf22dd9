/*
 * Registers the receiver for GPS location updates and NMEA messages; startListening posts this
 * task to the main looper.
 */
package com.garmin.autooem;

import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.util.Log;

final class GpsStartTask implements Runnable {
    private GpsNmeaReceiver receiver;

    GpsStartTask(GpsNmeaReceiver recv) {
        receiver = recv;
    }

    @Override
    public final void run() {
        Log.v(GpsNmeaReceiver.TAG, "Calling addGpsStatusListener");
        // Zero minimum time and zero minimum distance ask for every fix the provider reports.
        receiver.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, receiver);
        receiver.locationManager.addNmeaListener((OnNmeaMessageListener) receiver);
    }
}
