package de.evmero.epaper.password;

/**
 * Creates the password for decrypting the ePaper contents.
 */
public final class PasswordGenerator {

    /**
     * The concatenation of prefix and suffix, joined by a dot.
     */
    private String seed;

    /**
     * The computed password, cached after its first computation.
     */
    private String cachedPassword;

    /**
     * Constructor.
     * <p/>
     * Computes the seed and set the cachedPassword to null.
     *
     * @param passwordParts prefix and suffix infos.
     */
    public PasswordGenerator(PasswordParts passwordParts) {
        this.seed = String.format("%s.%s", passwordParts.prefix, passwordParts.suffix);
        this.cachedPassword = null;
    }

    /**
     * The internal logic.
     *
     * @return The password, computed once and then cached.
     */
    final String getPassword() {
        if (cachedPassword != null && cachedPassword.length() > 0) {
            return cachedPassword;
        }
        // the seed, its length and the reversed seed are joined
        String s = String.format("%s%d%s", seed, seed.length(), (new StringBuilder(seed)).reverse().toString());
        // a special constant's modulus is appended
        s += s.length() % PasswordConstants.saltModulus;
        // and then every character of the strip pattern is removed
        s = s.replaceAll(PasswordConstants.stripPattern, "");

        cachedPassword = s;
        // and again a special constant's modulus is prepended
        cachedPassword = cachedPassword.length() % PasswordConstants.checksumModulus + cachedPassword;

        return cachedPassword;
    }

    @Override
    public final String toString() {
        return "PasswordGenerator: " + getPassword();
    }
}
