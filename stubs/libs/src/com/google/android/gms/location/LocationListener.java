// Stand-in for Google Play services (not served by Maven Central): only the members the app calls.
// There are no Play services here.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
