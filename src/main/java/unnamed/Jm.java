package unnamed;

public final class Jm {
    public static final ThreadLocal b;
    public static final Jm a = new Jm();

    static {
        b = new ThreadLocal<>();
    }

    public final s8 a() {
        ThreadLocal threadLocal = b;
        s8 current = (s8) threadLocal.get();
        if (current != null) {
            return current;
        }
        s8 created = v8.a();
        threadLocal.set(created);
        return created;
    }

    public final void b() {
        b.set((Object) null);
    }

    public final void c(s8 value) {
        b.set(value);
    }
}
