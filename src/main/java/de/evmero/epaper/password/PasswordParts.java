package de.evmero.epaper.password;

/**
 * Contains the relevant pieces of info that are needed to create a {@link PasswordGenerator}.
 */
public final class PasswordParts {
    String prefix;
    String suffix;

    public PasswordParts(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }
}
