// Stand-in for the Maps SDK v3 class of the same name (not served); its callers only pass it to
// MapView, which reads nothing from it.
package com.google.android.libraries.maps;

public final class GoogleMapOptions {
}
