/*
 * Keeps one kotlinx coroutines EventLoop per thread in a static ThreadLocal. getEventLoop creates
 * and stores a loop on a thread's first call and returns that same loop afterwards. setEventLoop
 * replaces the loop, and resetEventLoop clears it so that the next get creates a fresh one.
 */
package unnamed;

import kotlinx.coroutines.EventLoop;
import kotlinx.coroutines.EventLoopKt;

public final class ThreadLocalEventLoop {
    public static final ThreadLocal ref;
    public static final ThreadLocalEventLoop INSTANCE = new ThreadLocalEventLoop();

    static {
        ref = new ThreadLocal<>();
    }

    public final EventLoop getEventLoop() {
        ThreadLocal threadLocal = ref;
        EventLoop current = (EventLoop) threadLocal.get();
        if (current != null) {
            return current;
        }
        // Created only on demand, so a thread that never asks holds no loop.
        EventLoop created = EventLoopKt.createEventLoop();
        threadLocal.set(created);
        return created;
    }

    public final void resetEventLoop() {
        ref.set(null);
    }

    public final void setEventLoop(EventLoop value) {
        ref.set(value);
    }
}
