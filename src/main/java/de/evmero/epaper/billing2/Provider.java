package de.evmero.epaper.billing2;

/** Enumeration of all supported billing providers. */
enum Provider {
  /**
   * Constant names must equal the configured provider names upper-cased, for the valueOf lookups.
   */
  GOOGLE, COUPLING;
}
