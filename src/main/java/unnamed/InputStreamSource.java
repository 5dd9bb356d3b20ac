/*
 * Adapts a blocking InputStream to an okio Source by reading straight into the tail segment of the
 * sink Buffer. read checks the timeout before each read, fills at most the free space of one
 * segment, and updates the buffer's size itself. At end of stream it unlinks an empty segment it
 * may have added. Checked exceptions escape through sneakyThrow, because read declares none.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;
import okio.Buffer;
import okio.Okio;
import okio.Segment;
import okio.SegmentPool;
import okio.Source;
import okio.Timeout;

public class InputStreamSource implements Source, AutoCloseable
{
    public final InputStream input;
    public final Timeout timeout;

    public InputStreamSource(InputStream input, Timeout timeout)
    {
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(timeout, "timeout");
        this.input = input;
        this.timeout = timeout;
    }

    public void close() throws IOException
    {
        // Closing the source closes the wrapped stream.
        input.close();
    }

    @Override
    public long read(Buffer sink, long l)
    {
        try
        {
            Intrinsics.checkNotNullParameter(sink, "sink");
            // A byteCount of 0 returns 0 without touching the stream or the timeout; a negative
            // count throws.
            if(l != 0L)
                if(l < 0L)
                {
                    throw new IllegalArgumentException((new StringBuilder()).append("byteCount < 0: ").append(l).toString());
                } else
                {
                    try
                    {
                        // Only checks the deadline before reading; a read already blocked in the
                        // stream is not interrupted.
                        timeout.throwIfReached();
                        // Returns the tail segment with at least one free byte, appending a new
                        // segment when needed.
                        Segment segment = sink.writableSegment$okio(1);
                        // Caps the read at the segment's free space, e.g. SIZE 8192, limit 8000
                        // and a request of 1000 read at most 192 bytes.
                        int i = (int)Math.min(l, Segment.SIZE - segment.limit);
                        i = input.read(segment.data, segment.limit, i);
                        if(i == -1)
                        {
                            // pos == limit means the segment holds no data, i.e. it was just added
                            // for this read; it is unlinked and returned to the pool so the buffer
                            // keeps no empty segment.
                            if(segment.pos == segment.limit)
                            {
                                sink.head = segment.pop();
                                SegmentPool.recycle(segment);
                            }
                            return -1L;
                        } else
                        {
                            // Advances the segment limit and the buffer size together, so size()
                            // matches the bytes held.
                            segment.limit = segment.limit + i;
                            sink.setSize$okio(sink.size() + i);
                            return (long)i;
                        }
                    }
                    catch (AssertionError assertionerror) {
                        // Converts the known Android getsockname AssertionError into an
                        // IOException, so callers handle it as an I/O failure.
                        if (Okio.isAndroidGetsocknameError(assertionerror)) throw new IOException(assertionerror);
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

    public Timeout timeout()
    {
        return timeout;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
