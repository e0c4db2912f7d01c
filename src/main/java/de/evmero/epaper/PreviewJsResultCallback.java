package de.evmero.epaper;

import android.util.Log;
import android.webkit.ValueCallback;

/**
 * Result callback logging the page returned by the evaluated javascript.
 */
final class PreviewJsResultCallback implements ValueCallback {
    final PreviewPageCheckTask task;

    PreviewJsResultCallback(PreviewPageCheckTask task) {
        this.task = task;
    }

    /**
     * evaluateJavascript delivers its result as a JSON string. The value is only logged.
     */
    @Override
    public final void onReceiveValue(Object value) {
        Log.d("PreviewActivity", "Successfully return to page: " + value);
    }
}
