/*
 * Copies named classpath resources into a directory on disk, creating the directory when it is
 * missing. Each file keeps its name.
 */
package com.pax.poslink.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files bundled in the library's resources out to a directory.
 */
public class ResourceExtractor {

    public static void extract(String destDir, String... fileNames) throws IOException {
        File dir = new File(destDir);
        // A directory that already exists passes without calling mkdirs.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + destDir);
        }
        // Stops with an IOException at the first resource that is not bundled, so any files
        // written before it stay on disk.
        for (String fileName : fileNames) {
            // The leading slash resolves the name from the classpath root, not from this class's
            // package.
            try (InputStream in = ResourceExtractor.class.getResourceAsStream("/" + fileName)) {
                if (in == null) {
                    throw new IOException("Resource not bundled: " + fileName);
                }
                // An existing file of the same name is overwritten.
                try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
