/*
 * Holds the fixed sequence 1 to 5, with helpers that step an index down by one and copy a leading
 * slice of that sequence into a fresh array.
 */
package com.microblink.capture.core.secured;

public abstract class SequenceUtils {
    public static final int[] sequence = new int[]{1, 2, 3, 4, 5};

    public static final int decrementIndex(int index) {
        if (index != 0) {
            return index - 1;
        }
        // Zero has no predecessor, so it throws instead of returning -1.
        throw new NullPointerException();
    }

    /**
     * count must be 0 to 5, or this throws; for example, 3 gives {1, 2, 3}.
     */
    public static final int[] copyPrefix(int count) {

        int[] copy = new int[count];
        // Copies the first count values, so 3 gives {1, 2, 3}.
        System.arraycopy(sequence, 0, copy, 0, count);
        return copy;
    }
}
