/*
 * Loads the card-reader settings from a local JSON file if one exists, or else from a remote
 * endpoint. It copies the "nfcreader" and "eidreader" string arrays into static fields of
 * BalieAppConfig. readConfig sets BalieAppConfig.configType to describe the source it actually
 * opened. Any exception resets that to "default" and is logged; a reader list assigned before the
 * failure keeps its new value.
 */
package be.zenvitro;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;

public class BalieAppConfigReader {

    public void readConfig() {
        try {
            // Set first so configType already reads "default" if an exception is thrown before any
            // source is opened.
            BalieAppConfig.configType = "default";
            
            String balieappconfigLocation = System.getProperty("uitpas.balieappconfig.path");
            Path balieappconfigFile = null;
            if (balieappconfigLocation != null) {
                // The property names a directory, not a file; the file name inside it is always
                // balieappconfig.json.
                balieappconfigFile = Paths.get(balieappconfigLocation, "balieappconfig.json");
            } else {
                Path projectDirectory = Paths.get(System.getProperty("user.home"), ".uitpas");
                balieappconfigFile = Paths.get(projectDirectory.toString(), "balieappconfig.json");
            }
            System.out.println("balieappconfigFile = " + balieappconfigFile + " user.home=" + System.getProperty("user.home") + " balieappconfigLocation=" + balieappconfigLocation);
            BufferedReader r = null;
                // A local file always wins; the network is contacted only when no file exists at
                // the chosen path.
                if (balieappconfigFile != null && Files.exists(balieappconfigFile)) {
                    r = new BufferedReader(new FileReader(balieappconfigFile.toFile()));
                    BalieAppConfig.configType = "lokaal bestand " + balieappconfigFile.toString();
                } else {
                    // The uitpas.balieappconfig.url property overrides the built-in URL; with
                    // these timeouts, a slow server can block the call for up to 10 s to connect
                    // plus 20 s per read.
                    URL url = new URL(System.getProperty("uitpas.balieappconfig.url", "https://config.example/rest/balieappconfig"));
                    URLConnection conn = url.openConnection();
                    conn.addRequestProperty("Accept", "application/json");
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(20 * 1000);
                    r = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    BalieAppConfig.configType = "remote";
                }
                JsonObject configObj;
                // Closing the JSON reader also closes r and its file or network stream.
                try (JsonReader jsonReader = Json.createReader(r)) {
                    // The input must be a single top-level JSON object; an array or malformed text
                    // throws and ends up in the outer catch.
                    configObj = jsonReader.readObject();
                }

                // Each lookup yields null when the key is absent, so either key may be left out of
                // the JSON.
                JsonArray nfcA = configObj.getJsonArray("nfcreader");
                JsonArray eidA = configObj.getJsonArray("eidreader");
                System.out.println("REMOTE NFC CONFIG = " + nfcA);
                System.out.println("REMOTE EID CONFIG = " + eidA);

                // A missing or empty array leaves BalieAppConfig.nfcReaders as it was; for
                // example, {"nfcreader": []} keeps the previous list.
                if (nfcA != null && nfcA.size() > 0) {
                    List<String> l = new LinkedList<>();
                    Iterator it = nfcA.iterator();
                    while (it.hasNext()) {
                        // Every element must be a JSON string; [1] throws ClassCastException here,
                        // so the field below is never assigned.
                        JsonString o = (JsonString) it.next();
                        l.add(o.getString());
                    }
                    // The field is replaced as a whole only after every element has been
                    // converted, so it never holds a partial list.
                    BalieAppConfig.nfcReaders = l;
                }
                if (eidA != null && eidA.size() > 0) {
                    List<String> l = new LinkedList<>();
                    Iterator it = eidA.iterator();
                    while (it.hasNext()) {
                        JsonString o = (JsonString) it.next();
                        l.add(o.getString());
                    }
                    BalieAppConfig.eidReaders = l;
                }

            System.out.println("EID READERS " + BalieAppConfig.eidReaders);
            System.out.println("NFC READERS " + BalieAppConfig.nfcReaders);
        } catch (Exception ex) {
            // Earlier assignments of configType are undone, but reader lists already assigned are
            // not rolled back.
            BalieAppConfig.configType = "default";
            Logger.getLogger(BalieAppConfigReader.class.getName()).log(Level.SEVERE, "could not read remote config", ex);
        }

    }

}
