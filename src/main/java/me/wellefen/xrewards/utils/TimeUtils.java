package me.wellefen.xrewards.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Formatea tiempos en milisegundos; las unidades a cero no se muestran
 */
public class TimeUtils {

    private static final long[] UNITS = {86400000L, 3600000L, 60000L, 1000L};
    private static final String[] SHORT = {"d", "h", "m", "s"};
    private static final String[] SINGULAR = {"día", "hora", "minuto", "segundo"};
    private static final String[] PLURAL = {"días", "horas", "minutos", "segundos"};

    /**
     * Formato corto, por ejemplo "1d 2h 3m" o "45s"
     */
    public static String formatTime(long millis) {
        List<String> parts = parts(millis, false);
        return parts.isEmpty() ? "0s" : String.join(" ", parts);
    }

    /**
     * Formato largo, por ejemplo "1 día, 2 horas y 3 minutos" o "1 segundo"
     */
    public static String formatTimeLong(long millis) {
        List<String> parts = parts(millis, true);
        if (parts.isEmpty()) {
            return "0 segundos";
        }
        String last = parts.remove(parts.size() - 1);
        return parts.isEmpty() ? last : String.join(", ", parts) + " y " + last;
    }

    /**
     * Cada unidad distinta de cero, en palabras o abreviada
     */
    private static List<String> parts(long millis, boolean words) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < UNITS.length; i++) {
            long amount = millis / UNITS[i];
            millis %= UNITS[i];
            if (amount > 0) {
                parts.add(words ? amount + " " + (amount == 1 ? SINGULAR[i] : PLURAL[i]) : amount + SHORT[i]);
            }
        }
        return parts;
    }
}
