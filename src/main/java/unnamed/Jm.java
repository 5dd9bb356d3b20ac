package unnamed;

import kotlinx.coroutines.EventLoop;
import kotlinx.coroutines.EventLoopKt;

public final class Jm {
    public static final ThreadLocal b;
    public static final Jm a = new Jm();

    static {
        b = new ThreadLocal<>();
    }

    public final EventLoop a() {
        ThreadLocal threadLocal = b;
        EventLoop current = (EventLoop) threadLocal.get();
        if (current != null) {
            return current;
        }
        EventLoop created = EventLoopKt.createEventLoop();
        threadLocal.set(created);
        return created;
    }

    public final void b() {
        b.set((Object) null);
    }

    public final void c(EventLoop value) {
        b.set(value);
    }
}
