package de.evmero.epaper.password;

/**
 * Holds the constants used by {@link PasswordGenerator}.
 */
public final class PasswordConstants {
    static int saltModulus = 14;
    static int checksumModulus = 3;
    static String stripPattern = "[eins.ur]";
}
