/*
 * Runs a DNS lookup through MiniDNS on a background thread for a domain and record type name, and
 * turns every outcome into a text string. That string goes back on the UI thread to a listener
 * held through a WeakReference, so the task does not keep the listener alive.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;

import org.minidns.hla.ResolverApi;
import org.minidns.hla.ResolverResult;
import org.minidns.record.Data;
import org.minidns.record.Record;

public class ResolveTask extends AsyncTask<String, String, String> {

    public final WeakReference<ResultListener> listenerRef;

    public ResolveTask(ResultListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public String doInBackground(String... params) {
        try {
            // Any exception becomes its toString as the result, including an
            // IllegalArgumentException from valueOf for an unknown type name.
            return resolve(params);
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * params[0] is the domain and params[1] is a Record.TYPE constant name such as "A" or "MX".
     * Each answer is written as its text followed by a blank line.
     */
    public String resolve(String[] params) {
        String domain = params[0];
        String typeString = params[1];
        ResolverResult<?> resolverResult;

        try {
            Record.TYPE type = Record.TYPE.valueOf(typeString);
            Class<? extends Data> dataClass = type.getDataClass();
            // Some record types have no data class, and these return a message instead of
            // querying.
            if (dataClass == null) return StringDecoder.decode("", "") + typeString + StringDecoder.decode("", "");
            resolverResult = ResolverApi.INSTANCE.resolve(domain, dataClass);
        } catch (IOException e) {
            return StringDecoder.decode("", "") + typeString + StringDecoder.decode("", "") + e.getMessage();
        }

        // A completed query with an unsuccessful response returns a message with the response
        // code.
        if (!resolverResult.wasSuccessful()) {
            return StringDecoder.decode("", "") + typeString + StringDecoder.decode("", "") + resolverResult.getResponseCode();
        }
        Set<? extends Data> answers = resolverResult.getAnswers();
        if (answers.isEmpty()) return StringDecoder.decode("", "") + typeString;
        StringBuilder sb = new StringBuilder();
        for (Data data : answers) {
            sb.append(data.toString()).append("\n\n");
        }

        String result = sb.toString();
        return result;
    }

    @Override
    public void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     * Skips a null result or a listener that has already been collected. Exceptions thrown by the
     * listener are swallowed.
     */
    public void deliverResult(String result) {
        try {
            if (result != null) {
                ResultListener listener = listenerRef.get();
                if (listener != null) listener.onResult(result);
            }
        } catch (Exception ignored) {
        }
    }
}
