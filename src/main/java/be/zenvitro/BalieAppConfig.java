package be.zenvitro;

import java.util.LinkedList;
import java.util.List;

/**
 * The card-reader configuration, filled in by BalieAppConfigReader.
 */
public class BalieAppConfig {

    public static String configType = "default";
    /**
     * A list is replaced only when the read config passes validation; otherwise it stays.
     */
    public static List<String> nfcReaders = new LinkedList<>();
    public static List<String> eidReaders = new LinkedList<>();
}
