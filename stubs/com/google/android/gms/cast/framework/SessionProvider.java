// Stand-in for the Cast framework's SessionProvider (not served by any registry): an empty base type for extra session providers.
package com.google.android.gms.cast.framework;

/**
 * No abstract members here, unlike the library.
 */
public abstract class SessionProvider {
}
