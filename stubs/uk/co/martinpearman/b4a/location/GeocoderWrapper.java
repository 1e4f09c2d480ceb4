// Stand-in for the Geocoder library's GeocoderWrapper (martinpearman): android.location.Geocoder
// run off the main thread, raising <event>_geocodedone(AddressWrapper[], tag) on the main thread.
package uk.co.martinpearman.b4a.location;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class GeocoderWrapper extends AbsObjectWrapper<Geocoder> {
    private String eventName;

    public void Initialize(BA ba, String eventName) {
        this.eventName = eventName.toLowerCase(BA.cul);
        setObject(new Geocoder(BA.applicationContext));
    }

    /** An error or no Geocoder gives an empty array. */
    @SuppressWarnings("deprecation")
    public void GetFromLocationName(final BA ba, final String name, final int maxResults, final Object tag) {
        final Geocoder geocoder = getObject();
        new Thread(() -> {
            if (!Geocoder.isPresent()) {
                done(ba, null, tag);
            } else if (Build.VERSION.SDK_INT >= 33) {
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
            } else {
                java.util.List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocationName(name, maxResults);
                } catch (Exception e) {
                    BA.LogInfo("Geocoder: " + e);
                }
                done(ba, addresses, tag);
            }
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
