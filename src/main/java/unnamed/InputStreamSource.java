package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamSource implements hl, AutoCloseable
{
    public final InputStream input;
    public final Nm timeout;

    public InputStreamSource(InputStream input, Nm timeout)
    {
        Fb.e(input, "input");
        Fb.e(timeout, "timeout");
        this.input = input;
        this.timeout = timeout;
    }

    public void close() throws IOException
    {
        input.close();
    }

    @Override
    public long n(Q2 sink, long l)
    {
        try
        {
            Fb.e(sink, "sink");
            if(l != 0L)
                if(l < 0L)
                {
                    throw new IllegalArgumentException((new StringBuilder()).append("byteCount < 0: ").append(l).toString());
                } else
                {
                    try
                    {
                        timeout.f();
                        ok byteCount = sink.W(1);
                        int i = (int)Math.min(l, 8192 - byteCount.c);
                        i = input.read(byteCount.a, byteCount.c, i);
                        if(i == -1)
                        {
                            if(byteCount.b == byteCount.c)
                            {
                                sink.a = byteCount.b();
                                pk.b(byteCount);
                            }
                            return -1L;
                        } else
                        {
                            byteCount.c = byteCount.c + i;
                            sink.S(sink.T() + (long)i);
                            return (long)i;
                        }
                    }
                    catch (AssertionError assertionerror) {
                        if (Ne.c(assertionerror)) throw new IOException(assertionerror);
                        throw assertionerror;
                    }
                }
            return 0L;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    public String toString() {
        return "source(" + this.input + ')';
    }

    public Nm timeout()
    {
        return timeout;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
