/*
 * Configures one shared logger when the class loads. It prefers a rotating file log in
 * ~/.balie-app and falls back to the console. createFileHandler sets the static HANDLER as its
 * last step, so a null HANDLER afterwards means the file setup failed.
 */
package be.zenvitro;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Stream;

public class Constants {

    public static Handler HANDLER;
    public static final Logger LOG;
    
    static {
        LOG = Logger.getLogger("be.uitpas.baliebrowser");
        // Logs go into the program's own ".balie-app" folder under the home directory.
        Path userDir = Paths.get(System.getProperty("user.home"), ".balie-app");
        try {
            createFileHandler(userDir);
        } catch (IOException ex) {
            ex.printStackTrace();
            LOG.log(Level.SEVERE, "Could not create FileHandler in user home directory: " + userDir, ex);
        }
        // HANDLER is still null if createFileHandler threw before assigning it.
        if (HANDLER == null) {
            HANDLER = new ConsoleHandler();
        }
        HANDLER.setFormatter(new SimpleFormatter());
        LOG.addHandler(HANDLER);
    }
    
    
    private static void createFileHandler(Path dir) throws IOException {
        // createDirectory creates only the last path level and relies on the home directory
        // existing.
        if (!Files.exists(dir)) {
            Files.createDirectory(dir);
        }
        
        // remove stale log lock files left behind in the directory
        try (Stream<Path> files = Files.list(dir)) {
            // This cleanup runs before the new FileHandler is built, so it cannot delete the lock
            // that handler takes.
            files
                .filter(p -> Files.isRegularFile(p))
                .filter(p -> p.getFileName().toString().endsWith(".lck"))
                .forEach(p -> {
                    try {
                        Files.delete(p);
                    } catch (IOException ex) {
                        // A failed delete is logged, and the remaining files are still processed.
                        Logger.getLogger(Constants.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });
        }
        
        // Rotates across 5 files of up to 20 × 1024 × 1024 = 20,971,520 bytes each, about 100 MiB
        // in all, and appends to existing files.
        HANDLER = new FileHandler(Paths.get(dir.toString(), "balie-app.log").toString(), 20 * 1024 * 1024, 5, true);
    }
}
