/*
 * Returns the single coroutine scope tied to a Lifecycle and creates it on first use. The scope
 * runs on the main dispatcher's immediate variant under a SupervisorJob, so one failing child does
 * not cancel the others.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public abstract class LifecycleKt {

    public static final LifecycleCoroutineScope getCoroutineScope(Lifecycle lifecycle) {
        Intrinsics.checkNotNullParameter(lifecycle, "<this>");
        while (true) {
            LifecycleCoroutineScopeImpl existing = (LifecycleCoroutineScopeImpl) lifecycle.getInternalScopeRef().get();
            if (existing != null) {
                return existing;
            }

            LifecycleCoroutineScopeImpl lifecycleCoroutineScopeImpl = new LifecycleCoroutineScopeImpl(lifecycle, SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain().getImmediate()));
            // compareAndSet stores the new scope only if none is stored yet. If another thread won
            // the race, the loop reads and returns that thread's scope, and this one is never
            // registered.
            if (lifecycle.getInternalScopeRef().compareAndSet(null, lifecycleCoroutineScopeImpl)) {
                lifecycleCoroutineScopeImpl.register();
                return lifecycleCoroutineScopeImpl;
            }
        }
    }
}
