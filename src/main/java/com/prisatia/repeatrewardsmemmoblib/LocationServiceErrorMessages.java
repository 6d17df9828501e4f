package com.prisatia.repeatrewardsmemmoblib;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;

/**
 * This class provides methods for getting a text message from an error code returned
 * by Google Play services (GooglePlayServicesUtil.isGooglePlayServicesAvailable).
 */
public class LocationServiceErrorMessages {

    /**
     * Prevent direct instantiation. Since this class contains only static
     * methods, there's no reason to instantiate it.
     */
    private LocationServiceErrorMessages() {}

    /**
     * Returns a text description for an error code returned by
     * GooglePlayServicesUtil.isGooglePlayServicesAvailable().
     *
     * @param context The current Context
     * @param errorCode An error code returned by isGooglePlayServicesAvailable()
     * @return A String containing a text description of the error.
     */
    public static String getErrorString(Context context, int errorCode) {

        // Get a handle to resources, to allow the method to retrieve messages.
        Resources mResources = context.getResources();

        // Define a string to contain the error message
        String errorString;

        // Decide which error message to get, based on the error code.
        switch (errorCode) {
            // Each case maps one ConnectionResult code to one string resource, so adding a message
            // takes both a resource entry and a case here.
            case ConnectionResult.DEVELOPER_ERROR:
                errorString = mResources.getString(R.string.connection_error_misconfigured);
                break;

            case ConnectionResult.INTERNAL_ERROR:
                errorString = mResources.getString(R.string.connection_error_internal);
                break;

            case ConnectionResult.INVALID_ACCOUNT:
                errorString = mResources.getString(R.string.connection_error_invalid_account);
                break;

            case ConnectionResult.LICENSE_CHECK_FAILED:
                errorString = mResources.getString(R.string.connection_error_license_check_failed);
                break;

            case ConnectionResult.NETWORK_ERROR:
                errorString = mResources.getString(R.string.connection_error_network);
                break;

            case ConnectionResult.RESOLUTION_REQUIRED:
                errorString = mResources.getString(R.string.connection_error_needs_resolution);
                break;

            case ConnectionResult.SERVICE_DISABLED:
                errorString = mResources.getString(R.string.connection_error_disabled);
                break;

            case ConnectionResult.SIGN_IN_REQUIRED:
                errorString = mResources.getString(R.string.connection_error_sign_in_required);
                break;

            case ConnectionResult.SERVICE_MISSING:
                errorString = mResources.getString(R.string.connection_error_missing);
                break;

            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                errorString = mResources.getString(R.string.connection_error_outdated);
                break;

            case ConnectionResult.SERVICE_INVALID:
                errorString = mResources.getString(R.string.connection_error_invalid);
                break;

            // Catches success codes too, so call this only after a check has failed.
            default:
                errorString = mResources.getString(R.string.connection_error_unknown);
        }

        // Return the error message
        return errorString;
    }
}
