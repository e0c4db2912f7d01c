package de.evmero.epaper.config;

/**
 * Holds the configuration after parsing.
 *
 */
public final class ParsedConfig {
    /**
     * The EPaper objects created out of the config.xml by the ConfigParser.
     */
    public EPaperObject[] ePapers;

    /**
     * The AppConfig object created out of the config.xml by the ConfigParser.
     */
    public AppConfigObject appConfig;

    /**
     * Keeps the given references rather than copies, so changes to the array show through.
     */
    ParsedConfig(AppConfigObject appConfig, EPaperObject[] ePapers) {
        this.appConfig = appConfig;
        this.ePapers = ePapers;
    }
}
