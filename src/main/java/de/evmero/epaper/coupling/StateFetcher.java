/*
 * Holds what one coupling-state request needs: the credentials, a fresh OkHttp client and the
 * coupling URL. The URL is read by reflection from the public billingProviderCouplingUrl field of
 * a new ProviderConfig each time an instance is created. The field initializer runs before the
 * constructor body.
 */
package de.evmero.epaper.coupling;

import com.squareup.okhttp.OkHttpClient;

import android.util.Log;

import de.evmero.epaper.ProviderConfig;

import java.lang.reflect.Field;

/** Helper class to fetch the coupling state for a username/password combination. */
public final class StateFetcher {
	OkHttpClient httpClient;
	String password;
    String username;

	String couplingUrl = getCouplingUrl();

	private static String getCouplingUrl() {
		// If the field is missing or inaccessible, the error is logged and this initial value is
		// returned instead.
		String couplingUrl = "";
		try {
			Field couplingServiceURLField = ProviderConfig.class.getField("billingProviderCouplingUrl");
			ProviderConfig helper = new ProviderConfig();
			couplingUrl = (String) couplingServiceURLField.get(helper);
		} catch (NoSuchFieldException e) {
			Log.e("StateFetcher", "Could not find field", e);
		} catch (IllegalAccessException e2) {
			Log.e("StateFetcher", "Could not access field", e2);
		}
		return couplingUrl;
	}

	public StateFetcher(String username, String password) {
        Log.d("StateFetcher","StateFetcher" + username);
		this.httpClient = new OkHttpClient();
		this.username = username;
		this.password = password;
	}

}
