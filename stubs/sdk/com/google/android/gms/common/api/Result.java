// Stand-in for Google Play services (com.google.android.gms.common.api): a result of a call to the services.
package com.google.android.gms.common.api;

/**
 * Lacks the library's getStatus().
 */
public interface Result {
}
