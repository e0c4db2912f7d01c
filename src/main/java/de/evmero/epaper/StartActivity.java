package de.evmero.epaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.ConfigLoadConfiguration;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.config.LoadMode;
import de.evmero.epaper.service.ConfigRetrieverHandler;
import de.evmero.epaper.service.ConfigUpdateHandler;
import de.evmero.epaper.service.LocalConfigStateHandler;
import de.evmero.epaper.service.RemoteConfigStateHandler;
import de.evmero.epaper.util.SplashDrawable;

import java.util.Date;

/**
 * This class represents the main starter of this app.<br />
 * It checks for config updates and
 * starts the magazine activity or kiosk mode activity.
 */
public class StartActivity extends Activity {

    /**
     * Hold the remote handler threads looper
     */
    private volatile Looper remoteConfigLooper;

    /**
     * Handler to get the config date from server
     */
    private volatile RemoteConfigStateHandler remoteConfigStateHandler;

    /**
     * Hold the local handler threads particular looper
     */
    private volatile Looper localConfigLooper;

    /**
     * Handler to get the local config date
     */
    private volatile LocalConfigStateHandler localConfigStateHandler;

    /**
     * Hold the update handler threads looper
     */
    private volatile Looper configUpdateLooper;

    /**
     * Handler to get new config and update
     */
    private volatile ConfigUpdateHandler configUpdateHandler;

    /**
     * Hold the retriever handler threads looper
     */
    private volatile Looper configRetrieverLooper;

    /**
     * Handler to retrieve the cached config
     */
    private volatile ConfigRetrieverHandler configRetrieverHandler;

    /**
     * hold the broadcast manager
     */
    private volatile LocalBroadcastManager localBroadcastManager;

    /**
     * Receiver wait's for time info from server
     */
    private BroadcastReceiver receiver = new StartDateReceiver(this);

    /**
     * Receiver wait's for status of local config availability
     */
    private BroadcastReceiver localResultReceiver = new StartStatusReceiver(this);

    /**
     * Receiver wait's for new data from server
     */
    private BroadcastReceiver updateResultReceiver = new StartConfigReceiver(this);

    /**
     * Receiver get's called if config is retrieved from cache
     */
    private BroadcastReceiver configRetrieverReceiver = new ConfigResultReceiver(this);

    /**
     * Hold if a previous config is found
     */
    boolean localConfigFound = false;

    /**
     * Hold the version of the previous config
     * or 0 if no old config
     */
    int localConfigVersion = 0;

    /**
     * Hold the date of local config.xml
     */
    Date localConfigDate = null;

    /**
     * Hold the remote config date
     */
    Date remoteConfigDate = null;

    /**
     * Hold number of pending results
     */
    int pendingResults = 2;

    /**
     * Hold loaded app config
     */
    AppConfigObject appConfig = null;

    /**
     * Hold loaded epaper objects
     */
    EPaperObject[] ePapers;

    /**
     * Set if we have a internet connection
     */
    boolean connected = false;

    /**
     * Helper function to set the right splash screen depending on previous
     * display orientation
     */
    private void showSplash() {
        // Get root view of current window
        View rootView = findViewById(android.R.id.content);

        // Get current screen orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applySplash(rootView, new SplashDrawable(R.drawable.splash_land, this));
        } else {
            applySplash(rootView, new SplashDrawable(R.drawable.splash_port, this));
        }
    }

    /**
     * Helper to set splash screen
     *
     * @param rootView the Views root method to set background drawable
     * @param splash   the drawable to set as background
     */
    @SuppressWarnings("deprecation")
    private static void applySplash(final View rootView, final Drawable splash) {
        // setBackground exists only from API 16; older devices need the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.setBackground(splash);
        } else {
            rootView.setBackgroundDrawable(splash);
        }
    }

    /**
     * Save the remote config date and check for update
     *
     * @param date the remote config date
     */
    final void remoteResult(Date date) {
        remoteConfigDate = date;
        // pendingResults starts at 2, one count for the remote date and one for the local state.
        // Each result counts it down and reruns checkUpdate.
        pendingResults--;
        checkUpdate();
    }

    /**
     * Save the local config state and check for update
     *
     * @param found   if a local config was found
     * @param version the version of the local config
     * @param date    the date of the local config
     */
    final void localResult(boolean found, int version, Date date) {
        Log.d("StartActivity", "localResult");
        localConfigFound = found;
        localConfigVersion = version;
        localConfigDate = date;
        pendingResults--;
        checkUpdate();
    }

    /**
     * Hand the updated config on to the launch that {@link ConfigResultReceiver} performs
     *
     * @param appConfig the app config of the update
     * @param ePapers   the ePapers of the update
     */
    final void updateResult(AppConfigObject appConfig, EPaperObject[] ePapers) {
        Intent intent = new Intent("ConfigRetrieverHandler");
        intent.putExtra("appConfig", appConfig);
        intent.putExtra("epapers", ePapers);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Check for update
     */
    final void checkUpdate() {

        Log.d("StartActivity", "checkUpdate");

        // When both results are in, the config is updated if no usable local config exists or the
        // remote date is after the local date; equal dates reuse the cache. When offline no remote
        // request is sent, so the count stops at 1 and the local result alone chooses between the
        // cached config and the error dialog.
        if (pendingResults == 0) {
            if (localConfigFound && localConfigVersion != 0) {
                // If there is an old config file
                // check if it's up to date
                if (this.remoteConfigDate.after(this.localConfigDate)) {
                    // update files
                    startConfigUpdate();

                } else {

                    // retrieve old config file
                    startConfigRetrieval();
                }

            } else {
                // update files
                startConfigUpdate();
            }
        } else if (pendingResults == 1 && !connected && localConfigVersion > 0) {
            // If there was no connection but a config was found

            // get old config file
            startConfigRetrieval();

        } else if (pendingResults == 1 && !connected && localConfigVersion == 0) {
            // If there was no connection and no config was found

            Log.w("StartActivity", "no configuration available");

            // Create dialog informing the user of the problem
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.startup_could_not_get_config_message)
                    .setTitle(R.string.startup_could_not_get_config_title);

            // Add action button
            builder.setPositiveButton(R.string.startup_could_not_get_config_button,
                    new CloseOnClickListener(this));

            // Finally show
            AlertDialog dialog = builder.create();

            // The activity also closes when the dialog is dismissed without the button, so the
            // user is not left on the splash screen.
            dialog.setOnDismissListener(new CloseOnDismissListener(this));

            dialog.show();
        }
    }

    /**
     * Get the old xml config
     */
    private void startConfigRetrieval() {

        Log.d("StartActivity", "getConfig");

        // Create thread for update
        HandlerThread handlerThread = new HandlerThread("ConfigRetrieverHandler");
        // The thread must be started before getLooper; getLooper then blocks until the looper is
        // ready.
        handlerThread.start();

        // Get the looper for this thread
        configRetrieverLooper = handlerThread.getLooper();

        // Start handler with message
        configRetrieverHandler =
                new ConfigRetrieverHandler(configRetrieverLooper, localBroadcastManager, this);

        // Create message for handler
        Message message = configRetrieverHandler.obtainMessage();
        // An empty message is enough here. The result comes back as a "ConfigRetrieverHandler"
        // broadcast that ConfigResultReceiver handles.
        configRetrieverHandler.sendMessage(message);
    }

    /**
     * Get's a new xml config and update
     */
    private void startConfigUpdate() {

        Log.d("StartActivity", "doUpdate");

        // Create thread for update
        HandlerThread handlerThread = new HandlerThread("ConfigUpdateHandler");
        handlerThread.start();

        // Get the looper for this thread
        configUpdateLooper = handlerThread.getLooper();

        // Start handler with message
        configUpdateHandler =
                new ConfigUpdateHandler(configUpdateLooper, localBroadcastManager, this);

        // Load the load mode to use from config
        int loadMode = getResources().getBoolean(R.bool.load_config_as_stream) ? LoadMode.STREAM_MODE : LoadMode.STRING_MODE;
        // Get the url to load from from config
        String configXmlLocation = getString(R.string.config_xml_url);

        // Create parcelable config load configuration
        ConfigLoadConfiguration configLoadConfiguration =
                new ConfigLoadConfiguration(loadMode, configXmlLocation);

        Bundle bundle = new Bundle();
        // Under the key "configLoad" the handler gets the load mode, stream or string per
        // R.bool.load_config_as_stream, and the config URL.
        bundle.putParcelable("configLoad", configLoadConfiguration);

        Message message = configUpdateHandler.obtainMessage();
        message.setData(bundle);
        configUpdateHandler.sendMessage(message);
    }

    /**
     * Helper to close main view
     */
    final void closeView() {

        Log.d("StartActivity", "closeView");

        finish();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        Log.d("StartActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // Reapplies the splash so it matches the new orientation. This runs only for changes the
        // activity declares it handles itself.
        showSplash();
    }

    /**
     * Called when the activity is first created.
     * Set content view and start update process.
     *
     * @param savedInstanceState the bundle object with view data
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("StartActivity", "onCreate: " + Process.myTid());

        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_start);

        showSplash();

        // Load local broadcast manager
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // The receivers wait from before the handlers start until the activity is destroyed, so
        // no result that arrives early or while paused goes unheard.
        localBroadcastManager.registerReceiver(receiver, new IntentFilter("ConfigStateHandlerEvent"));
        localBroadcastManager.registerReceiver(localResultReceiver, new IntentFilter("LocalConfigStateHandler"));
        localBroadcastManager.registerReceiver(updateResultReceiver, new IntentFilter("ConfigUpdateHandler"));
        localBroadcastManager.registerReceiver(configRetrieverReceiver, new IntentFilter("ConfigRetrieverHandler"));

        Log.d("StartActivity", "startUpdateProcess");

        // Get active connection to check if we are online
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline; then only the local
        // check below runs.
        connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();

        // Start get remote date
        if (connected) {
            // Create thread for update
            HandlerThread handlerThread =
                    new HandlerThread("RemoteConfigStateHandler", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();

            // Get the looper for this thread
            remoteConfigLooper = handlerThread.getLooper();

            // Start handler with message
            remoteConfigStateHandler =
                    new RemoteConfigStateHandler(remoteConfigLooper, localBroadcastManager);

            Log.d("StartActivity", "startTimeCheck");

            Message msg = remoteConfigStateHandler.obtainMessage();
            Bundle remoteBundle = new Bundle();
            // The remote check uses the same config URL as the update, passed under the key "url".
            remoteBundle.putString("url", getString(R.string.config_xml_url));
            msg.setData(remoteBundle);
            remoteConfigStateHandler.sendMessage(msg);
        }

        // Start times check
        HandlerThread localHandlerThread =
                new HandlerThread("LocalConfigStateHandler", Process.THREAD_PRIORITY_BACKGROUND);
        localHandlerThread.start();

        // Get the looper for this thread
        localConfigLooper = localHandlerThread.getLooper();

        // Start handler with message
        localConfigStateHandler =
                new LocalConfigStateHandler(localConfigLooper, localBroadcastManager, this);

        Log.d("StartActivity", "startLocalConfigCheck");

        Message msg = localConfigStateHandler.obtainMessage();
        localConfigStateHandler.sendMessage(msg);
    }

    /**
     * Update the app state when the activity is destroyed
     */
    @Override
    protected void onDestroy() {

        // Runs on a separate thread so the database work stays off the main thread; every
        // onDestroy counts as one more start.
        Log.d("StartActivity", "updateAppState");

        // Update app state in separated thread
        new Thread(new AppStateUpdater(this, this)).start();

        // Remove wait for task receiver
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
            localBroadcastManager.unregisterReceiver(localResultReceiver);
            localBroadcastManager.unregisterReceiver(updateResultReceiver);
            localBroadcastManager.unregisterReceiver(configRetrieverReceiver);
        }

        super.onDestroy();
    }
}
