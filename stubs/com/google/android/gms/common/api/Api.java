// Stand-in for Play services' Api (not in the served basement jar): names an API for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

/**
 * Not generic, unlike Play services' Api<O>.
 */
public final class Api {
    public Api() {
    }
}
