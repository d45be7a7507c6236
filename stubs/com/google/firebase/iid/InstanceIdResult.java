// Stand-in for Firebase Instance ID's result (not served).
package com.google.firebase.iid;

/**
 * Firebase's result also has getId.
 */
public interface InstanceIdResult {

    String getToken();
}
