package io.valvaro.audiobooks.util;

import h.e_2;
import h.v;

public class RequestCanceller {

    /**
     * Cancels every call in both lists whose tag equals the given tag. Calls with a null tag never
     * match.
     */
    public static  void cancelByTag(v mClient, String tag) {
        for (e_2 mCall : mClient.g().b()) {
            if (mCall.s().g() != null && mCall.s().g().equals(tag))
                mCall.cancel();
        }
        for (e_2 mCall : mClient.g().c()) {
            if (mCall.s().g() != null && mCall.s().g().equals(tag)) {
                mCall.cancel();
            }
        }
    }

}
