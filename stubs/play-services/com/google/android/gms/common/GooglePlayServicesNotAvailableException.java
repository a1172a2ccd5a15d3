// Stand-in for Google Play services' exception: the stand-ins are always available, so it is
// never thrown.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
