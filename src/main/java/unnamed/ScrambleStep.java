/*
 * XORs a character with the key's low five bits, so key 33 acts as key 1, and 'a' becomes 'b'.
 */
package unnamed;

/** One step of the Scrambler: turns a character with the key; applying it twice gives the character back. */
public class ScrambleStep {
    public char apply(char c, int key) {
        return (char) (c ^ (key & 0x1f));
    }
}
