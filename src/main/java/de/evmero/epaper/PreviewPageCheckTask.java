package de.evmero.epaper;

/**
 * Task for evaluating the preview javascript in the web view.
 */
final class PreviewPageCheckTask implements Runnable {
    final PreviewActivity activity;

    PreviewPageCheckTask(PreviewActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs the script from pageHashScript and passes the result to PreviewJsResultCallback, which only
     * logs it.
     */
    @Override
    public final void run() {
        activity.webView.evaluateJavascript(activity.pageHashScript(), new PreviewJsResultCallback(this));
    }
}
