/*
 * Cancels every OkHttp call, queued or running, whose request tag equals the given string.
 */
package io.valvaro.audiobooks.util;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class RequestCanceller {

    public static  void cancelByTag(OkHttpClient mClient, String tag) {
        // Queued calls are checked before running ones. Calls with a null tag are skipped so
        // equals is never called on null.
        for (Call mCall : mClient.dispatcher().queuedCalls()) {
            if (mCall.request().tag() != null && mCall.request().tag().equals(tag))
                mCall.cancel();
        }
        for (Call mCall : mClient.dispatcher().runningCalls()) {
            if (mCall.request().tag() != null && mCall.request().tag().equals(tag)) {
                mCall.cancel();
            }
        }
    }

}
