/*
 * Exercises BalieAppConfigReader through the static fields of BalieAppConfig, feeding it JSON from
 * a balieappconfig.json file in a per-test temporary folder named by the
 * uitpas.balieappconfig.path property, or from a loopback HTTP server named by
 * uitpas.balieappconfig.url. Because the config fields are static and shared, each test sets or
 * overwrites the state it then asserts on.
 */
package be.zenvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BalieAppConfigReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Points the path property at the folder, not the file, so the reader must add the file name
     * itself.
     */
    private Path writeConfig(String json) throws Exception {
        Path file = folder.getRoot().toPath().resolve("balieappconfig.json");
        Files.write(file, json.getBytes());
        System.setProperty("uitpas.balieappconfig.path", folder.getRoot().toString());
        return file;
    }

    @Test
    public void readsBothListsFromLocalFile() throws Exception {
        Path file = writeConfig("{\"nfcreader\": [\"ACS ACR122\", \"ACS ACR1252\"], \"eidreader\": [\"VASCO\", \"Gemalto\"]}");
        new BalieAppConfigReader().readConfig();
        assertEquals(Arrays.asList("ACS ACR122", "ACS ACR1252"), BalieAppConfig.nfcReaders);
        assertEquals(Arrays.asList("VASCO", "Gemalto"), BalieAppConfig.eidReaders);
        // configType records the source as this prefix followed by the full file path.
        assertEquals("lokaal bestand " + file, BalieAppConfig.configType);
    }

    @Test
    public void startLogsTheReaders() throws Exception {
        Path home = Paths.get(System.getProperty("user.home"));
        Files.createDirectories(home.resolve(".balie-app"));
        // One lock file sits directly in the home folder and one inside .balie-app; starting the
        // app is expected to delete only the latter.
        Files.write(home.resolve("other-program.lck"), new byte[0]);
        Files.write(home.resolve(".balie-app/stale.lck"), new byte[0]);
        writeConfig("{\"nfcreader\": [\"NFC-start\"], \"eidreader\": [\"EID-start\"]}");
        BalieApp.main(new String[0]);
        // The log must already be written to this file when main returns.
        String log = new String(Files.readAllBytes(home.resolve(".balie-app/balie-app.log.0")));
        assertTrue(log, log.contains("NFC-start") && log.contains("EID-start"));
        assertTrue(Files.exists(home.resolve("other-program.lck")));
        assertFalse(Files.exists(home.resolve(".balie-app/stale.lck")));
    }

    @Test
    public void missingEmptyOrBadArraysKeepTheLists() throws Exception {
        List<String> nfc = Arrays.asList("nfc");
        List<String> eid = Arrays.asList("eid");
        BalieAppConfig.nfcReaders = nfc;
        BalieAppConfig.eidReaders = eid;
        // An empty nfcreader array and a missing eidreader key must both leave the previous lists
        // in place.
        writeConfig("{\"nfcreader\": []}");
        new BalieAppConfigReader().readConfig();
        assertEquals(nfc, BalieAppConfig.nfcReaders);
        assertEquals(eid, BalieAppConfig.eidReaders);

        // One non-string element rejects the whole file, so even the valid eidreader array is not
        // applied and configType reads "default".
        writeConfig("{\"nfcreader\": [\"a\", 1], \"eidreader\": [\"b\"]}");
        new BalieAppConfigReader().readConfig();
        assertEquals(nfc, BalieAppConfig.nfcReaders);
        assertEquals(eid, BalieAppConfig.eidReaders);
        assertEquals("default", BalieAppConfig.configType);
    }

    @Test
    public void readsRemoteConfigWhenNoLocalFileAndKeepsItWhenEndpointIsDown() throws Exception {
        // The fresh temporary folder holds no balieappconfig.json, so the reader has to fall back
        // to the URL.
        System.setProperty("uitpas.balieappconfig.path", folder.getRoot().toString());
        String[] accept = new String[1];
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rest/balieappconfig", exchange -> {
            // Captured so the test can check that the reader asks for JSON.
            accept[0] = exchange.getRequestHeaders().getFirst("Accept");
            byte[] body = "{\"nfcreader\": [\"NFC-remote\"], \"eidreader\": [\"EID-remote\"]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("uitpas.balieappconfig.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/balieappconfig");
        new BalieAppConfigReader().readConfig();
        server.stop(0);
        assertEquals("application/json", accept[0]);
        assertEquals("remote", BalieAppConfig.configType);
        assertEquals(Arrays.asList("NFC-remote"), BalieAppConfig.nfcReaders);
        assertEquals(Arrays.asList("EID-remote"), BalieAppConfig.eidReaders);

        // The server is stopped, so this request fails: configType drops to "default" while the
        // lists keep the remote values.
        new BalieAppConfigReader().readConfig();
        assertEquals("default", BalieAppConfig.configType);
        assertEquals(Arrays.asList("NFC-remote"), BalieAppConfig.nfcReaders);
        assertEquals(Arrays.asList("EID-remote"), BalieAppConfig.eidReaders);
    }
}
