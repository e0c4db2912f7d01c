package de.evmero.epaper.billing;

/** Item types for the Google in-app billing API */
public final class BillingTypes {
	public static String INAPP_TYPE = "inapp";
	public static String SUBS_TYPE = "subs";
}
