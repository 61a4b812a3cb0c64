/*
 * Formats a price as a whole-number string with a currency suffix after passing it through a
 * conversion step. The rate used is always 1.0, so the amount itself is never changed.
 */
package ru.syrelio.main.helpers;

public class Currency {
    private final static int RUB = 0;
    public final static int USD = 1;

    public static String format(double price){
        // Rounds half up to a whole number. For example, 149.5 becomes 150, and the fixed suffix
        // is appended.
        return format(price, RUB, RUB);
    }

    public static String format(double price, int from){
        return format(price, from, RUB);
    }

    @SuppressWarnings("SameParameterValue")
    private static String format(double price, int currency_from, int currency_to){
        Double payment = convert(price, currency_from, currency_to);
        return String.valueOf(Math.round(payment))+" р";
    }

    @SuppressWarnings({"SameParameterValue", "UnnecessaryLocalVariable"})
    private static double convert(double price, int currency_from, int currency_to){
        // Skips the multiplication when both codes match. Otherwise it multiplies by kurs, which
        // returns 1.0 for any pair.
        return (currency_from != currency_to)?price*kurs(currency_from, currency_to):price;
    }

    @SuppressWarnings("CanBeFinal")
    private static double kurs(int currency_from, int currency_to){
        return 1.0;
    }
}
