package firebase.rx;

import com.google.firebase.f.a_2;
import com.google.firebase.f.l_2;

import e.b.j_2;

public final class FirebaseObservables {

    /**
     * Delegates to FirebaseObservableFactory, so each subscription attaches its own listener to
     * ref.
     */
    public static j_2<a_2> observe(l_2 ref) {

        return FirebaseObservableFactory.observe(ref);
    }
}
