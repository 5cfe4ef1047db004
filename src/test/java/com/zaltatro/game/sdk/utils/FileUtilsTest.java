/*
 * Exercises FileUtils in a JUnit temporary folder: writing, reading, listing, renaming and
 * deleting files in folders that do not exist yet. Writes create missing parent folders, and a
 * second write replaces the contents. listFiles orders files by last-modified time, newest first.
 * A missing file or folder reads back as null.
 */
package com.zaltatro.game.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bytesAndTextComeBackAsWrittenInNewFolders() {
        String data = tmp.getRoot() + "/UserData/u1.ud";
        assertFalse(FileUtils.isFileExists(data));
        assertTrue(FileUtils.createFile(data, true));
        assertTrue(FileUtils.writeFileBytes(data, new byte[] { 1, -2, 3 }));
        assertArrayEquals(new byte[] { 1, -2, 3 }, FileUtils.readFileBytes(data));
        // Writing again replaces the three bytes rather than appending to them.
        assertTrue(FileUtils.writeFileBytes(data, new byte[] { 9 }));
        assertArrayEquals(new byte[] { 9 }, FileUtils.readFileBytes(data));

        String config = tmp.getRoot() + "/Config/recharge_mode.cfg";
        assertTrue(FileUtils.createFile(config, false));
        assertTrue(FileUtils.writeFile(config, "{\"payMode\":\"支付宝\"}", false));
        // Text written by writeFile reads back unchanged through readFileBytes.
        assertEquals("{\"payMode\":\"支付宝\"}", new String(FileUtils.readFileBytes(config)));
    }

    @Test
    public void foldersExistAndListTheLatestFileFirst() {
        String dir = tmp.getRoot() + "/UserData/";
        assertTrue(FileUtils.createDirectory(dir, false));
        assertTrue(FileUtils.isFileExists(dir));
        assertTrue(FileUtils.writeFileBytes(dir + "old.ud", new byte[] { 1 }));
        assertTrue(FileUtils.writeFileBytes(dir + "new.ud", new byte[] { 2 }));
        // Fixed modification times make the order independent of how quickly the two writes ran.
        new File(dir + "old.ud").setLastModified(1000000000000L);
        new File(dir + "new.ud").setLastModified(1500000000000L);

        List<File> files = FileUtils.listFiles(dir);
        assertEquals(2, files.size());
        // The file with the later time is listed first.
        assertEquals("new.ud", files.get(0).getName());
    }

    @Test
    public void renamedAndDeletedFilesAreGone() {
        String temp = tmp.getRoot() + "/Apks/g.apk.temp";
        String apk = tmp.getRoot() + "/Apks/g.apk";
        // The Apks folder does not exist yet, and the write creates it.
        assertTrue(FileUtils.writeFileBytes(temp, new byte[] { 7 }));
        assertTrue(FileUtils.renameFile(temp, apk));
        assertFalse(FileUtils.isFileExists(temp));
        assertArrayEquals(new byte[] { 7 }, FileUtils.readFileBytes(apk));
        assertTrue(FileUtils.deleteFile(apk));
        assertNull(FileUtils.readFileBytes(apk));
        // A missing folder lists as null, not as an empty list.
        assertNull(FileUtils.listFiles(tmp.getRoot() + "/missing/"));
    }
}
