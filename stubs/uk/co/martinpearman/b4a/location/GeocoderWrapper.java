// Stand-in for the Geocoder library's GeocoderWrapper (martinpearman): android.location.Geocoder
// run off the main thread, raising <event>_geocodedone(AddressWrapper[], tag) on the main thread.
package uk.co.martinpearman.b4a.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import java.io.IOException;

import anywheresoftware.b4a.BA;

public class GeocoderWrapper {
    private String eventName;

    public boolean IsInitialized() {
        return eventName != null;
    }

    public void Initialize(BA ba, String eventName) {
        this.eventName = eventName.toLowerCase(BA.cul);
    }

    /** An IOException, a geocoding error or no Geocoder gives an empty array. */
    @SuppressWarnings("deprecation")
    public void GetFromLocationName(final BA ba, final String name, final int maxResults, final Object tag) {
        final Context ctx = BA.applicationContext;
        new Thread(() -> {
            if (!Geocoder.isPresent()) {
                done(ba, null, tag);
                return;
            }
            Geocoder geocoder = new Geocoder(ctx);
            if (Build.VERSION.SDK_INT >= 33) {
                geocoder.getFromLocationName(name, maxResults, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(java.util.List<Address> addresses) {
                        done(ba, addresses, tag);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        done(ba, null, tag);
                    }
                });
                return;
            }
            java.util.List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocationName(name, maxResults);
            } catch (IOException e) {
                BA.LogInfo("Geocoder: " + e);
            }
            done(ba, addresses, tag);
        }).start();
    }

    private void done(final BA ba, java.util.List<Address> addresses, final Object tag) {
        int n = addresses == null ? 0 : addresses.size();
        final AddressWrapper[] results = new AddressWrapper[n];
        for (int i = 0; i < n; i++) {
            results[i] = new AddressWrapper();
            results[i].setObject(addresses.get(i));
        }
        BA.handler.post(() -> ba.raiseEvent(this, eventName + "_geocodedone", results, tag));
    }
}
