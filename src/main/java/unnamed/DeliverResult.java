package unnamed;

public final class DeliverResult extends Xl implements ta {
    public final String html;
    public int state;
    public final RemoteFetcher fetcher;

    public DeliverResult(String str, RemoteFetcher RemoteFetcher, Y5 continuation) {
        super(2, continuation);
        this.html = str;
        this.fetcher = RemoteFetcher;
    }

    @Override
    public final Y5 a(Object obj, Y5 continuation) {
        return new DeliverResult(this.html, this.fetcher, continuation);
    }

    @Override
    public Object j(Object obj, Object obj2) {
        return invokeWith((l6) obj, (Y5) obj2);
    }

    public final Object invokeWith(l6 scope, Y5 continuation) {
        return ((DeliverResult) a(scope, continuation)).h(ho.a);
    }

    @Override
    public final Object h(Object obj) {
        Hb.c();
        if (this.state != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        Bj.b(obj);
        if (Ll.B(this.html, StringDecoder.decode("", ""), false, 2, null)) {
            RemoteFetcher.listenerOf(this.fetcher).onError(this.html);
        } else {
            RemoteFetcher.listenerOf(this.fetcher).onSuccess(this.html);
        }
        return ho.a;
    }
}
