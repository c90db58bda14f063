package com.tormevex.app.client.modules;

import io.sigpipe.jbsdiff.Patch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** Applies a bsdiff patch to the JS bundle. */
public class PatchUtils {

    /** Writes oldPath patched with patchPath to newPath (they may be the same file): 0, or -1 on failure. */
    public static int patch(String oldPath, String newPath, String patchPath) {
        try {
            byte[] old = Files.readAllBytes(new File(oldPath).toPath());
            byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Patch.patch(old, patch, out);
            Files.write(new File(newPath).toPath(), out.toByteArray());
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
