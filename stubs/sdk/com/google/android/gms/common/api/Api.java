// Stand-in for Google Play services (com.google.android.gms.common.api): names one API a client can use.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    /** Options of an API. */
    public interface ApiOptions {
    }

    /** For APIs that take no options. */
    public static final class NoOptions implements ApiOptions {
        private NoOptions() {
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
