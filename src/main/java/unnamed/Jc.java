package unnamed;

import androidx.lifecycle.LifecycleCoroutineScopeImpl;

public abstract class Jc {

    public static final Gc a(androidx.lifecycle.d lifecycle) {
        Fb.e(lifecycle, "<this>");
        while (true) {
            LifecycleCoroutineScopeImpl existing = (LifecycleCoroutineScopeImpl) lifecycle.c().get();
            if (existing != null) {
                return existing;
            }

            LifecycleCoroutineScopeImpl lifecycleCoroutineScopeImpl = new LifecycleCoroutineScopeImpl(lifecycle, Rl.b(null, 1, null).I(m7.c().V()));
            if (lifecycle.c().compareAndSet((Object) null, lifecycleCoroutineScopeImpl)) {
                lifecycleCoroutineScopeImpl.j();
                return lifecycleCoroutineScopeImpl;
            }
        }
    }
}
