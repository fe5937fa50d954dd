// Stand-in for the maker's backup and restore SDK (com.oplus.backup.sdk): a restore plugin, with
// the host's copy of the backed-up tree into a folder of the app.
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

public abstract class RestorePlugin extends AbstractPlugin {
    public abstract void onRestore(Bundle bundle);

    /** Copies the tree under srcDir into dstDir; 0 when done, -1 when srcDir is missing or a copy fails. */
    public int restoreAppData(String srcDir, String dstDir) {
        Path src = Paths.get(srcDir);
        Path dst = Paths.get(dstDir);
        if (!Files.isDirectory(src)) {
            return -1;
        }
        try (Stream<Path> paths = Files.walk(src)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = dst.resolve(src.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
