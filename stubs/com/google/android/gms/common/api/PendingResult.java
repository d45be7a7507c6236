// Stand-in for Play services' PendingResult (not in the served basement jar): a result delivered later.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    /** The callback runs on the main looper. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
