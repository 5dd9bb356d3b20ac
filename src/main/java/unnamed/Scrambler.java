/*
 * Builds a new string by passing each char of the text through the current ScrambleStep with the
 * same key. setAlgorithm swaps the step for every later call.
 */
package unnamed;

/** Turns each character of a text with its step and a numeric key. */
public class Scrambler {
    public ScrambleStep algorithm = new ScrambleStep();

    public void setAlgorithm(ScrambleStep algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * A null text throws at text.length(); an empty text gives an empty string.
     */
    public String transform(String text, int key) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            out.append(algorithm.apply(c, key));
        }
        return out.toString();
    }
}
