/*
 * Forwards to FirebaseObservableFactory.observe, so a listener is attached separately for each
 * subscription to the returned Observable.
 */
package firebase.rx;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import io.reactivex.Observable;

public final class FirebaseObservables {

    public static Observable<DataSnapshot> observe(Query ref) {

        return FirebaseObservableFactory.observe(ref);
    }
}
