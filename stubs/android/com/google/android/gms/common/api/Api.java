// Stands in for Google Play services' Api (written from the app's calls).
package com.google.android.gms.common.api;

// Names a service API that a client adds; the stand-in needs nothing more from it.
public final class Api {
}
