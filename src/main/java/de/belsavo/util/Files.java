package de.belsavo.util;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Logger;

/**
 * File system helpers.
 */
public final class Files {

    private static final Logger LOGGER = Logger.getLogger(Files.class);

    /** Runs the requests to open files with the operating system, one after the other. */
    private static final ExecutorService OPENER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "open-with-os");
            // Daemon thread, so an open request still pending never keeps the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    private Files() {
    }

    /**
     * Deletes the directory with all its contents.
     *
     * @return true if the directory is gone afterwards
     */
    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // The result is not checked here; a subdirectory that stays behind makes this
                    // directory's own delete fail below, which the return value shows.
                    deleteDirectory(file);
                } else if (!file.delete()) {
                    LOGGER.warn("Could not delete " + file);
                }
            }
        }
        // Also true when the directory was already missing, e.g. when dir never existed.
        return dir.delete() || !dir.exists();
    }

    /** Copies source to target, replacing target; creates target's directory if needed. */
    public static void copyFileTo(File source, File target) throws IOException {
        // Made absolute first so a bare relative name like "out.txt" still yields its directory
        // instead of a null parent.
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        java.nio.file.Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Creates a new directory with a unique name that starts with prefix inside parentDir; if parentDir does not
     * let it be created, the directory returned does not exist.
     */
    public static File createTempDirectory(String prefix, File parentDir) {
        File dir;
        do {
            dir = new File(parentDir, prefix + "-" + System.currentTimeMillis() + "-" + (int) (Math.random() * 100000));
        } while (!dir.mkdirs() && dir.exists());
        return dir;
    }

    /**
     * Opens a file or URL with the handler of the operating system, asynchronously. A text with a
     * scheme (http:, https:, ftp:, mailto:, ...) is browsed, anything else is opened as a file.
     * The future's get() throws an ExecutionException if opening fails, e.g. with an IOException
     * if the file does not exist.
     *
     * @throws IOException if the platform cannot open files at all
     */
    public static Future<?> openFileWithOperatingSystem(final String fileOrUrl) throws IOException {
        // Thrown at once in the caller's thread, not through the future.
        if (!Desktop.isDesktopSupported()) {
            throw new IOException("Opening files with the operating system is not supported");
        }
        return OPENER.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The scheme needs at least two characters, so a drive path like "C:\x" is opened
                // as a file, not browsed.
                if (fileOrUrl.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {
                    Desktop.getDesktop().browse(new URI(fileOrUrl.trim()));
                } else {
                    File file = new File(fileOrUrl);
                    // Checked first so the future fails with the absolute path in the message.
                    if (!file.exists()) {
                        throw new FileNotFoundException(file.getAbsolutePath());
                    }
                    Desktop.getDesktop().open(file);
                }
                return null;
            }
        });
    }
}
