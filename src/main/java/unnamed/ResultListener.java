/*
 * A callback type whose one method receives a lookup's result as a string.
 */
package unnamed;

/** Receives the answer of a DNS lookup (ResolveTask). */
public interface ResultListener {
    void onResult(String result);
}
