/*
 * Checks the base library's helpers against JDK results where one exists: java.util.zip.CRC32 and
 * MessageDigest MD5 for the checksum classes, and real files on disk for the file tools. Most file
 * tests work in a JUnit TemporaryFolder that is deleted after each test. The last test instead
 * works in the current working directory and removes its own files in a finally block.
 */
package com.poly.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.poly.base.data.PolyBase16;
import com.poly.base.data.PolyMath;
import com.poly.base.data.check.CheckParameter;
import com.poly.base.data.check.PolyCRC32;
import com.poly.base.data.check.PolyCheck;
import com.poly.base.data.check.PolyMD5;
import com.poly.base.tools.PolyFileTools;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The base library com.poly.base: byte decoding, checksums of buffers and the file tools. */
public class BaseLibraryTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void decodesAnEightByteBigEndianLong() {
        // The test asserts only that decoding undoes encoding for a value whose eight bytes all
        // differ.
        assertEquals(0x0102030405060708L, PolyMath.toOtherLong(PolyMath.toOtherBytes(0x0102030405060708L)));
    }

    @Test
    public void checksumsTakeTheBufferFromPositionToLimit() throws Exception {
        byte[] abc = "abc".getBytes("UTF-8"), xxabcxx = "xxabcxx".getBytes("UTF-8");
        CRC32 crc = new CRC32();
        crc.update(abc);
        PolyCRC32 polyCrc = new PolyCRC32(new CheckParameter());
        // Wrapping offset 2 with length 3 sets position 2 and limit 5, so only "abc" lies between
        // them. A checksum over the whole array would differ from the JDK's CRC32 of "abc".
        polyCrc.update(ByteBuffer.wrap(xxabcxx, 2, 3));
        assertEquals(crc.getValue(), polyCrc.getLongValue());

        CheckParameter para = new CheckParameter();
        para.setValueType(PolyCheck.TYPE_BASE16);
        PolyMD5 md5 = new PolyMD5(para);
        // With TYPE_BASE16, getValue returns hex text, which is compared with the JDK digest of
        // "abc" encoded the same way.
        md5.update(ByteBuffer.wrap(xxabcxx, 2, 3));
        assertEquals(PolyBase16.encode(MessageDigest.getInstance("MD5").digest(abc)), md5.getValue());
    }

    @Test
    public void deletesADirectorysContentsAndKeepsIt() throws Exception {
        // newFolder creates dir/sub, so dir.getParentFile() is the outer dir holding sub and the
        // file inside it.
        File dir = temp.newFolder("dir", "sub");
        new File(dir, "a.txt").createNewFile();
        // The false flag is the case where the outer directory survives, and the next check
        // expects it to exist and be empty.
        assertTrue(PolyFileTools.delFile(dir.getParentFile(), false));
        assertArrayEquals(new String[0], dir.getParentFile().list());
    }

    @Test
    public void listsAPathThatCannotBeListed() {
        // listFiles gives null for /dev/null as for an unreadable directory.
        assertEquals(1, PolyFileTools.getSize("/dev/null"));
    }

    @Test
    public void createsCopiesAndRenamesBareFileNamesInTheCurrentDirectory() throws Exception {
        // The nanoTime suffix keeps names from clashing with leftovers of earlier runs. Bare names
        // resolve against the working directory.
        String name = "BaseLibraryTest-" + System.nanoTime();
        File created = new File(name + ".a"), copied = new File(name + ".b"), renamed = new File(name + ".c");
        try {
            assertTrue(PolyFileTools.createNewFile(created.getPath()));
            assertTrue(created.isFile());
            File src = temp.newFile();
            Files.write(src.toPath(), "abc".getBytes("UTF-8"));
            PolyFileTools.copy(src, copied);
            assertEquals("abc", new String(Files.readAllBytes(copied.toPath()), "UTF-8"));
            // rename takes a full path and a bare new name, and the file stays in the same
            // directory.
            assertTrue(PolyFileTools.rename(copied.getPath(), renamed.getName()));
            assertTrue(renamed.isFile());
        } finally {
            // Each file is deleted even if an assertion failed, and delete on a missing file just
            // returns false.
            created.delete();
            copied.delete();
            renamed.delete();
        }
    }
}
