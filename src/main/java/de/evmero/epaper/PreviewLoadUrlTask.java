package de.evmero.epaper;

/**
 * Task for running the preview javascript through a javascript url.
 */
final class PreviewLoadUrlTask implements Runnable {
    final PreviewActivity activity;

    PreviewLoadUrlTask(PreviewActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs the same script as PreviewPageCheckTask, but through a javascript: URL, which returns
     * no result.
     */
    @Override
    public final void run() {
        activity.webView.loadUrl("javascript:" + activity.pageHashScript());
    }
}
