/*
 * Packs a world folder into a zip, unpacks a zip into a folder, and lifts a world that sits one
 * folder too deep up into its parent. zipFolder reports progress by bytes written, and
 * unzipWithProgress reports it by entries, each through an optional callback that may be null.
 * Unpacking refuses any entry whose path resolves outside the target. Each method opens and closes
 * its own streams, so the methods need no call order between them.
 */
package com.bk.bkups;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    // --- COMPRIMIR ---

    // Comprime todos los archivos del mundo, con rutas relativas a la carpeta, informando 0-100
    public static void zipFolder(Path worldDir, Path zipFile, int level, IntConsumer percent) throws IOException {
        // The whole file list is collected first, so the total byte count is known before any
        // progress is reported.
        List<Path> files;
        try (Stream<Path> walk = Files.walk(worldDir)) {
            files = walk.filter(Files::isRegularFile).toList();
        }
        long total = 0;
        // An empty folder gives a total of 0, which the percentage step below reports as 100.
        for (Path file : files) total += Files.size(file);

        long done = 0;
        int lastPercent = 0;
        if (percent != null) percent.accept(0);
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zipFile))) {
            zos.setLevel(level);
            for (Path file : files) {
                // Entry names are relative to worldDir with backslashes turned into slashes, so
                // region\r.0.0.mca on Windows becomes region/r.0.0.mca.
                zos.putNextEntry(new ZipEntry(worldDir.relativize(file).toString().replace('\\', '/')));
                done += Files.copy(file, zos);
                zos.closeEntry();
                // The multiplication is done in long before the division, so 150 of 600 bytes
                // gives 25. lastPercent keeps the callback from firing twice with the same value.
                int p = total > 0 ? (int) (done * 100 / total) : 100;
                if (percent != null && p != lastPercent) percent.accept(p);
                lastPercent = p;
            }
        }
    }

    // --- DESCOMPRIMIR ---

    public static void unzip(Path zip, Path targetDir) throws IOException {
        unzipWithProgress(zip, targetDir, null);
    }

    // Descomprime informando el progreso (0-100) por entradas
    public static void unzipWithProgress(Path zip, Path targetDir, IntConsumer progress) throws IOException {
        // The absolute, normalized root lets the startsWith check compare paths of the same form.
        Path root = targetDir.toAbsolutePath().normalize();
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            int count = zipFile.size();
            int done = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path out = root.resolve(entry.getName()).normalize();
                // An entry such as ../x normalizes to a path outside root and aborts the whole
                // unzip; files already written stay where they are.
                if (!out.startsWith(root)) throw new IOException("Entrada fuera del destino: " + entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parents are created even when the zip has no directory entry for them.
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        // Without copy options this throws if out already exists, so the target
                        // should be an empty folder.
                        Files.copy(in, out);
                    }
                }
                done++;
                // Progress counts entries, not bytes: the 3rd of 4 entries reports 75. count
                // cannot be 0 here, because the loop only runs when the zip has entries.
                if (progress != null) progress.accept(done * 100 / count);
            }
        }
    }

    // --- ESTRUCTURA ---

    // Zips del juego ("Make Backup"): las entradas empiezan con la carpeta del mundo. Se sube su contenido.
    public static void fixWorldFolderStructure(Path dir) throws IOException {
        // A folder that already holds level.dat is left as it is.
        if (Files.exists(dir.resolve("level.dat"))) return;
        Path nested = null;
        try (Stream<Path> children = Files.list(dir)) {
            for (Path child : children.toList()) {
                // If several children hold level.dat, the last one listed wins.
                if (Files.isDirectory(child) && Files.exists(child.resolve("level.dat"))) nested = child;
            }
        }
        if (nested == null) return;
        try (Stream<Path> contents = Files.list(nested)) {
            // Each item moves up one level. A name that already exists in dir makes Files.move
            // throw, and the delete below fails if anything is left in nested.
            for (Path child : contents.toList()) Files.move(child, dir.resolve(child.getFileName()));
        }
        Files.delete(nested);
    }
}
