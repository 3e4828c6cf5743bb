/*
 * Pairs an index with a flag telling whether it has words, and prints both for logging.
 */
package com.eltelor.furby;

public class LetterObject {
    public int index;
    public boolean hasWords;

    public LetterObject(int i, boolean w) {
        index = i;
        hasWords = w;
     }

    /**
     * Used to print it nice like ;)
     */
    public String toString() {
        return "index is: " + index + " hasWords: " + hasWords;
    }
}
