package be.zenvitro;

/**
 * Starts the program: reads the card-reader config and logs what was found.
 */
public class BalieApp {

    public static void main(String[] args) {
        Constants.LOG.info("BalieApp starting");
        new BalieAppConfigReader().readConfig();
        // This logs "default" when neither a local file nor the endpoint gave a config.
        Constants.LOG.info("config from " + BalieAppConfig.configType);
        Constants.LOG.info("NFC readers " + BalieAppConfig.nfcReaders + ", eID readers " + BalieAppConfig.eidReaders);
    }
}
