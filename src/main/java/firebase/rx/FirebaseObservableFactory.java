/*
 * Bridges a Firebase query's value listener to an RxJava Observable. Each subscription builds its
 * own listener, registers it on the query and emits every snapshot the listener receives.
 * Disposing the subscription removes that listener, and a cancelled query ends the stream with an
 * error.
 */
package firebase.rx;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

public final class FirebaseObservableFactory {

    public static Observable<DataSnapshot> observe(final Query ref) {

        return Observable.create(new ObservableOnSubscribe<DataSnapshot>() {

            @Override
            public void subscribe(ObservableEmitter<DataSnapshot> emitter) {
                final ValueEventListener listener = createListener(emitter);
                // This is set before addValueEventListener, so any disposal that follows
                // registration removes the listener and stops further callbacks for this
                // subscriber.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        ref.removeEventListener(listener);
                    }
                });
                ref.addValueEventListener(listener);
            }
        });
    }

    public static ValueEventListener createListener(final ObservableEmitter<DataSnapshot> emitter) {
        return new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot value) {
                // This skips delivery once the subscriber has disposed. The same emitter backs the
                // cancellable set in observe.
                if (!emitter.isDisposed()) {
                    emitter.onNext(value);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (!emitter.isDisposed()) {
                    // The database error is converted to an exception. Because onError terminates
                    // the stream, no later snapshots reach the subscriber.
                    emitter.onError(error.toException());
                }
            }
        };
    }
}
