/*
 * Builds strings of random decimal digits from one shared Random.
 */
package com.norbeto.ttk.model.utils;

import java.util.Random;

public class RandomUtil {
    private static final Random RANDOM = new Random();

    /** That many random digits. */
    public static String getRandomNumbers(int count) {
        // Each digit is 0 to 9, so leading zeros occur; a count of 0 or less gives "".
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }
}
