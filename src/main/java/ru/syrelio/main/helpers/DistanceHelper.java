/*
 * Formats a distance as a one-decimal string in kilometres, by default taking the input as metres.
 * Conversion goes through metres: the source unit is turned into metres, then into the target
 * unit. name supplies the unit label that format appends.
 */
package ru.syrelio.main.helpers;

public class DistanceHelper {
    /**
     * Unit codes used by convert and name.
     */
    private final static int METRS = 1;
    private final static int KM = 2;
    private final static int MILES = 3;

    public static String format(double distance){
        return format(distance, METRS, KM);
    }

    public static String format(double distance, int distance_from){
        return format(distance, distance_from, KM);
    }

    @SuppressWarnings("SameParameterValue")
    private static String format(double distance, int distance_from, int distance_to){
        Double r = convert(distance, distance_from, distance_to);
        // "%.1f" formats using the default locale, and the replace turns a comma decimal separator
        // into a dot. For example, 2340 m becomes 2.34 km, printed as "2.3" followed by the unit
        // label.
        return String.format("%.1f "+name(distance_to), r).replace(",", ".");
    }

    @SuppressWarnings({"UnusedAssignment", "SameParameterValue", "UnnecessaryLocalVariable"})
    private static double convert(double distance, int distance_from, int distance_to){
        double metrs = 0;
        // Equal units return the input unchanged.
        if(distance_from != distance_to){
            switch (distance_from) {
                case KM:
                    metrs = distance * 1000;
                    break;
                case MILES:
                    metrs = distance * 1609.344;
                    break;
                // Any unrecognised source code, METRS included, is treated as metres.
                default:
                    metrs = distance;
                    break;
            }

            switch (distance_to) {
                case METRS:
                    metrs = metrs;
                    break;
                case KM:
                    metrs = metrs / 1000.0;
                    break;
                case MILES:
                    metrs = metrs / 1609.344;
                    break;
                // An unrecognised target code yields 0.
                default:
                    metrs = 0;
                    break;
            }
        } else metrs = distance;
        return metrs;
    }

    @SuppressWarnings("SpellCheckingInspection")
    private static String name(int distance){
        // Stays empty for an unknown unit code, so the formatted string then ends in a space.
        String name = "";
        switch (distance) {
            case KM:
                name = "км";
                break;
            case MILES:
                name = "мл";
                break;
            case METRS:
                name = "м";
                break;
        }
        return name;
    }
}
