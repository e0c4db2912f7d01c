/*
 * Binds the activity to the Play Store in-app billing service and exposes the bound interface
 * through the public service field. connect starts the asynchronous bind and stores the manager.
 * onServiceConnected later fills in the service and reports the provider name "google" to that
 * manager. stop unbinds and drops the manager.
 */
package de.evmero.epaper.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import de.evmero.epaper.billing2.BillingManager;
import de.evmero.epaper.billing2.BillingProvider;

// wrapper for service connection against in-app billing service
public final class GoogleBillingServiceConnection implements ServiceConnection, BillingProvider {
	private Activity activity;
	private BillingManager callback;
	public IInAppBillingService service;

	public GoogleBillingServiceConnection(Activity activity) {
		this.activity = activity;
	}

    /** Unbinds from the Google in-app billing service */
	@Override
	public final void stop() {
        // Unbinds only when a service interface was received, because onServiceDisconnected clears
        // the field.
        if (service != null) {
            activity.unbindService(this);
        }
		if (callback != null) {
			callback = null;
		}
	}

    /** Initiates the binding to the Google in-app billing service */
	@Override
	public final void connect(BillingManager callback) {
		// Flag 1 is Context.BIND_AUTO_CREATE, so the service is started if needed. The bound
		// interface arrives later through onServiceConnected.
		this.activity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), this, 1);
		this.callback = callback;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		Log.d("GoogleBillingServiceConnection", "Connected to in app billing service");
		this.service = IInAppBillingService.Stub.asInterface(service);
		if (callback != null) {
			this.callback.onServiceConnected("google");
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Log.d("GoogleBillingServiceConnection", "Disconnected from in app billing service");
		this.service = null;
	}
}
