package de.evmero.epaper.billing2;

/** Simple Exception for signaling problems during billing. */
public final class BillingException extends Exception {

  public BillingException(final String msg) {
    super(msg);
  }

  /**
   * Keeps the underlying cause, so the original failure shows up in the logs.
   */
  public BillingException(final String msg, final Throwable throwable) {
    super(msg, throwable);
  }

}
