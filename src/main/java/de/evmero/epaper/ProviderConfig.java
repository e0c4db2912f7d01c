package de.evmero.epaper;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * The billing settings: the providers to connect and a field per provider setting, named
 * billingProvider&lt;Provider&gt;&lt;Key&gt;.
 */
public final class ProviderConfig {

    /**
     * Names of the billing providers to connect
     */
    public static String[] names = {"google", "coupling"};

    /**
     * Consume owned Google items (the "consume" setting of "google")
     */
    public boolean billingProviderGoogleConsume = false;

    /**
     * The coupling service; on this machine the publisher stub of stubs/
     */
    public String billingProviderCouplingUrl = "http://localhost:8089/coupling";

    /**
     * Read a provider's boolean setting
     *
     * @param provider the provider's name, such as "google"
     * @param key      the setting, such as "consume"
     * @return the setting, false if there is none
     */
    public boolean getBoolean(String provider, String key) {
        try {
            Field field = ProviderConfig.class.getField("billingProvider" + capitalize(provider) + capitalize(key));
            return field.getBoolean(this);
        } catch (NoSuchFieldException e) {
            Log.d("ProviderConfig", "NoSuchFieldException", e);
        } catch (IllegalAccessException e) {
            Log.d("ProviderConfig", "IllegalAccessException", e);
        }
        return false;
    }

    private static String capitalize(String s) {
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }
}
