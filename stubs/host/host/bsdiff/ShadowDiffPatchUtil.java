package host.bsdiff;

// Robolectric host stand-in for the native library "diff-patch" that DiffPatchUtil loads (bsdiff:
// make and apply binary patches of an APK): the library is not loaded, and its two functions hand
// the work on to the Java bsdiff package io.sigpipe:jbsdiff, which reads and writes the same
// BSDIFF40 patches.

import com.telnevia.jni.bsdiff.DiffPatchUtil;

import io.sigpipe.jbsdiff.Diff;
import io.sigpipe.jbsdiff.Patch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(DiffPatchUtil.class)
public class ShadowDiffPatchUtil {

    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * Writes to newPath the file at oldPath with the patch applied; 0 on success, -1 on failure.
     */
    @Implementation
    protected int merge(String oldPath, String newPath, String patchPath) {
        try (OutputStream out = new FileOutputStream(newPath)) {
            Patch.patch(Files.readAllBytes(Paths.get(oldPath)), Files.readAllBytes(Paths.get(patchPath)), out);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Writes to patchPath the patch that turns the file at oldPath into the one at newPath.
     */
    @Implementation
    protected int generatePatch(String oldPath, String newPath, String patchPath) {
        try (OutputStream out = new FileOutputStream(patchPath)) {
            Diff.diff(Files.readAllBytes(Paths.get(oldPath)), Files.readAllBytes(Paths.get(newPath)), out);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
