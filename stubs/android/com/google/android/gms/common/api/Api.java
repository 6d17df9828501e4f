// Stand-in for Google Play services (an API a GoogleApiClient is built with), written for this project.
package com.google.android.gms.common.api;

public final class Api {
}
