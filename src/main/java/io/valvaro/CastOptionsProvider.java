/*
 * Supplies the Cast framework's options when it asks this provider, building them from the
 * builder's defaults with no further settings applied.
 */
package io.valvaro;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // Every option keeps the builder's default value.
        return new CastOptions.Builder().build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
