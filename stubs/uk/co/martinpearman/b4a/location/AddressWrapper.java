// Stand-in for the Geocoder library's AddressWrapper (martinpearman): the parts of an
// android.location.Address that the app reads.
package uk.co.martinpearman.b4a.location;

import android.location.Address;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;

public class AddressWrapper extends AbsObjectWrapper<Address> {
    /** The address lines 0..getMaxAddressLineIndex(), in order. */
    public List getAddressLines() {
        List lines = new List();
        lines.Initialize();
        for (int i = 0; i <= getObject().getMaxAddressLineIndex(); i++)
            lines.Add(getObject().getAddressLine(i));
        return lines;
    }

    /** "" when the address has none. */
    public String getLocality() {
        String s = getObject().getLocality();
        return s == null ? "" : s;
    }

    /** "" when the address has none. */
    public String getPostalCode() {
        String s = getObject().getPostalCode();
        return s == null ? "" : s;
    }
}
