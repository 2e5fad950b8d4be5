// Stand-in for the Cast framework's CastOptions (not served by any registry): an empty options object made by its Builder.
package com.google.android.gms.cast.framework;

public class CastOptions {

    private CastOptions() {
    }

    public static class Builder {

        public CastOptions build() {
            return new CastOptions();
        }
    }
}
