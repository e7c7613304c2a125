/*
 * Normalizes amount text to two decimals with half-up rounding.
 */
package com.norbeto.ttk.model.utils;

import java.math.BigDecimal;

public class UtilsNumber {

    /** The amount with two decimals; "0.00" when there is none. */
    public static String numberToDecimal(String number) {
        try {
            return new BigDecimal(number.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            // Null, blank or non-numeric input lands here; "2.345" gives "2.35".
            return "0.00";
        }
    }
}
