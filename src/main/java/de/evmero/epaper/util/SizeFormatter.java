package de.evmero.epaper.util;

/**
 * Formats byte counts for display.
 */
public final class SizeFormatter {

    private static final String[] UNITS = {"KB", "MB", "GB"};

    private SizeFormatter() {
    }

    /**
     * Format a size readable: 512 gives "512 B", 1258291 gives "1.2 MB" (with the default
     * locale's decimal separator).
     *
     * @param bytes the size in bytes
     * @return the size in the largest unit that keeps the value at least 1
     */
    public static String formatSize(int bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format("%.1f %s", value, UNITS[unit]);
    }
}
