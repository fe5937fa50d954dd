/*
 * Tests the stream, reader, file-name and resource helpers on in-memory data. Streams are copied
 * through a small buffer and read whole. Readers are walked by line, both eagerly and as a
 * one-shot sequence. The resource loader is checked on a present name and an absent one.
 */
package app.io;

import static org.junit.Assert.*;

import app.resource.ResourceLoader;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import org.junit.Test;

public class IoHelpersTest {
    @Test
    public void streamsAreCopiedAndReadWhole() throws IOException {
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps each index into a byte, so the 10000 bytes cycle through every byte
            // value.
            data[i] = (byte) i;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 7-byte buffer means 1428 full chunks plus a 4-byte tail; the return value is the total
        // copied, 10000.
        assertEquals(10000L, StreamsKt.copyTo(new ByteArrayInputStream(data), out, 7));
        assertArrayEquals(data, out.toByteArray());
        assertArrayEquals(data, StreamsKt.readBytes(new ByteArrayInputStream(data)));

        ExposedByteArrayOutputStream exposed = new ExposedByteArrayOutputStream(4);
        exposed.write(9);
        // getBuffer returns the backing array itself, so the later write of 8 shows up in it; a
        // capacity of 4 leaves the last two slots zero.
        byte[] buffer = exposed.getBuffer();
        exposed.write(8);
        assertArrayEquals(new byte[] {9, 8, 0, 0}, buffer);
    }

    @Test
    public void readersGiveLinesAndClose() {
        List<String> lines = new ArrayList<>();
        StringReader reader = new StringReader("a\nb\n\nc");
        ReadersKt.forEachLine(reader, line -> {
            lines.add(line);
            return Unit.INSTANCE;
        });
        // The empty line between b and c is kept.
        assertEquals(Arrays.asList("a", "b", "", "c"), lines);
        // forEachLine closes the reader when done, so a further read throws.
        assertThrows(IOException.class, reader::read);

        // The trailing newline gives no empty last line.
        Sequence<String> sequence = ReadersKt.lineSequence(new BufferedReader(new StringReader("x\ny\n")));
        assertEquals(Arrays.asList("x", "y"), SequencesKt.toList(sequence));
        // The sequence can be walked only once; a second pass throws.
        assertThrows(IllegalStateException.class, () -> SequencesKt.toList(sequence));
    }

    @Test
    public void fileNamesAndResources() throws IOException {
        // Only the last extension is removed.
        assertEquals("archive.tar", FileNameUtils.getNameWithoutExtension(new File("/tmp/archive.tar.gz")));
        assertEquals("README", FileNameUtils.getNameWithoutExtension(new File("README")));

        try (InputStream in = new ResourceLoader().openResource("robolectric.properties")) {
            assertNotNull(in);
        }
        assertNull(new ResourceLoader().openResource("no/such/resource"));
    }
}
