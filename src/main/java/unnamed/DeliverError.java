package unnamed;

public final class DeliverError extends Xl implements ta {
    public final RemoteFetcher fetcher;
    public int state;

    public DeliverError(RemoteFetcher RemoteFetcher, Y5 continuation) {
        super(2, continuation);
        this.fetcher = RemoteFetcher;
    }

    @Override
    public final Y5 a(Object obj, Y5 continuation) {
        return new DeliverError(this.fetcher, continuation);
    }

    @Override
    public Object j(Object obj, Object obj2) {
        return invokeWith((l6) obj, (Y5) obj2);
    }

    public final Object invokeWith(l6 scope, Y5 continuation) {
        return ((DeliverError) a(scope, continuation)).h(ho.a);
    }

    @Override
    public final Object h(Object obj) {
        Hb.c();
        if (this.state != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        Bj.b(obj);
        RemoteFetcher.listenerOf(this.fetcher).onError(StringDecoder.decode("", ""));
        return ho.a;
    }
}
