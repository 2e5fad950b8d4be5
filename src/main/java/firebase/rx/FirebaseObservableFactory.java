package firebase.rx;

import com.google.firebase.f.a_2;
import com.google.firebase.f.b_2;
import com.google.firebase.f.l_2;
import com.google.firebase.f.o;

import e.b.j_2;
import e.b.k_2;
import e.b.m;
import e.b.r.d_2;

public final class FirebaseObservableFactory {

    public static j_2<a_2> observe(final l_2 ref) {

        return j_2.a(new m<a_2>() {

            @Override
            public void a(k_2<a_2> emitter) {
                final o listener = createListener(emitter);
                // The removal hook is registered before the listener is added, so disposal always
                // detaches the same listener instance that was attached.
                emitter.a(new d_2() {
                    @Override
                    public void cancel() {
                        ref.b(listener);
                    }
                });
                // Attaching last means no value can reach the emitter before cancellation is wired
                // up.
                ref.a(listener);
            }
        });
    }

    public static o createListener(final k_2<a_2> emitter) {
        return new o() {

            @Override
            public void a(a_2 value) {
                if (!emitter.b()) {
                    emitter.a(value);
                }
            }

            @Override
            public void a(b_2 error) {
                if (!emitter.b()) {
                    emitter.a(error.b());
                }
            }
        };
    }
}
