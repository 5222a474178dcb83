/*
 * Unzips an archive into a directory and zips a directory tree into an archive. Extraction walks
 * the entries in archive order, writes each file and returns a map from entry name to extracted
 * path. Zipping recurses through the directory, passing down a '/'-separated name prefix. Both
 * directions share one buffered copy loop.
 */
package de.belsavo.util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Extracts and creates zip files.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Extracts all entries of the zip file into targetDir.
     *
     * @return the name of each extracted file entry mapped to the absolute path of the extracted file
     */
    public static Map<String, String> unZipFiles(File zipFile, File targetDir) throws IOException {
        Map<String, String> extracted = new HashMap<String, String>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                // Resolves the entry against targetDir and requires the canonical result to lie
                // strictly inside it. For example, with targetDir /t, "a/b.txt" gives /t/a/b.txt
                // and passes, but "../x" gives /x and aborts. Files extracted before the failing
                // entry stay on disk.
                if (!file.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Zip entry outside of the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives may list a file without a preceding entry for its directory, so the
                // parents are created here.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // The ZipInputStream reports end of stream at the end of the current entry, so
                    // this copies exactly one entry's bytes.
                    copy(in, out);
                } finally {
                    out.close();
                }
                extracted.put(entry.getName(), file.getAbsolutePath());
            }
        } finally {
            in.close();
        }
        return extracted;
    }

    /**
     * Zips the contents of the directory (not the directory itself) into the zip file; entry names are
     * relative to the directory and use '/'.
     */
    public static void zipDirectory(String sourceDirPath, String zipFilePath) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath));
        try {
            addDirectory(out, new File(sourceDirPath), "");
        } finally {
            out.close();
        }
    }

    private static void addDirectory(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                // The trailing '/' marks a directory entry, which also keeps empty directories;
                // children then get names like "sub/a.txt".
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                addDirectory(out, file, name + "/");
            } else {
                out.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Stops at -1 (end); a read into a non-empty buffer returns 0 only if no data is
        // requested.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
