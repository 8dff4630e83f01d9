/*
 * Round-trips a folder holding text, UTF-8 and binary files through ZipUtil's compress and
 * decompress, and checks every file's contents. It then builds an archive whose entry points
 * outside the target folder and checks that extraction fails and writes nothing there. A missing
 * archive must also fail.
 */
package com.bradavan.smartpillow;

import com.bradavan.smartpillow.utils.ZipUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ZipUtil packs a folder and unpacks it again; entries that leave the target are refused. */
public class ZipUtilTest extends AppTestSupport {
    /**
     * JUnit creates a fresh temporary folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates the parent folders first, so nested paths such as day/b.txt can be written.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void compressesAFolderAndDecompressesTheSameFiles() throws Exception {
        File folder = tmp.newFolder("logs");
        write(new File(folder, "a.txt"), "first file");
        write(new File(folder, "day/b.txt"), "第二个文件");
        // 5000 bytes of i × 31 truncated to a byte make content that is not text, to check that
        // binary data survives unchanged.
        byte[] big = new byte[5000];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) (i * 31);
        }
        Files.write(new File(folder, "day/big.bin").toPath(), big);

        String zip = new File(tmp.getRoot(), "logs.zip").getPath();
        // The archive keeps the folder name as its top entry, so files come back under out/logs/.
        assertTrue(ZipUtil.zipCompression(zip, folder, "UTF-8"));
        File out = tmp.newFolder("out");
        assertTrue(ZipUtil.zipDecompression(zip, out.getPath()));
        assertEquals("first file", read(new File(out, "logs/a.txt")));
        assertEquals("第二个文件", read(new File(out, "logs/day/b.txt")));
        assertArrayEquals(big, Files.readAllBytes(new File(out, "logs/day/big.bin").toPath()));

        // An entry that climbs out of the target folder is refused, as is a missing archive.
        File evil = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil))) {
            // Extracted into target, this entry would resolve to the temporary root, one level up.
            zos.putNextEntry(new ZipEntry("../escaped.txt"));
            zos.write(1);
        }
        File target = tmp.newFolder("target");
        // Decompression must return false, and no escaped.txt may appear next to the target.
        assertFalse(ZipUtil.zipDecompression(evil.getPath(), target.getPath()));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        assertFalse(ZipUtil.zipDecompression(new File(tmp.getRoot(), "none.zip").getPath(), target.getPath()));
    }
}
