/*
 * Checks the data loaders against resources on the classpath. It covers Animation.load parsing and
 * equality, and ResourcePack counting and entry loading, including through a 16-byte buffered
 * stream. It also round-trips GzipInputStream against java.util.zip's GZIPOutputStream.
 * Compression levels 0 and 9 and the size of the data are chosen so the first block is stored,
 * fixed or dynamic. The gzip streams are read through an 8-byte BufferedInputStream.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * The game's data: animations, resource packs and the gzip streams that animations come in.
 */
public class DataTest {
    @Test
    public void animationLoadsItsSequencesAndCompares() throws IOException {
        final Animation animation = Animation.load("/xjoy.ant");
        assertEquals(3, animation.groups.length);
        assertEquals(3, animation.sequences.length);
        final AnimationSequence star = animation.getSequence("星级");
        assertEquals(2, star.frames.length);
        assertEquals(64, star.frames[1].offsetX);
        assertEquals(132, star.frames[1].offsetY);
        assertEquals(500L, star.frames[1].duration);
        assertEquals("老虎机", animation.getSequence("老虎机").name);
        assertNull(animation.getSequence("星"));
        // Two separate loads compare equal, so Animation equality goes by content.
        assertEquals(animation, Animation.load("/xjoy.ant"));
        assertFalse(animation.equals(star));
    }

    @Test
    public void animationWithAWrongHeaderIsRefused() throws IOException {
        try {
            Animation.load("/bad.ant");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void resourcePackCountsLoadsAndCompares() throws Exception {
        final ResourcePack pack = new ResourcePack("/xjoy.bin");
        assertEquals(3, pack.getCount());
        final NamedData last = ResourcePack.loadEntry("/xjoy.bin", 2);
        assertEquals("2.png", last.name);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(last.data, 4));
        // Index 3 is one past the last of the 3 entries and gives null.
        assertNull(ResourcePack.loadEntry("/xjoy.bin", 3));
        assertEquals(pack, new ResourcePack("/xjoy.bin"));
        // A buffered stream skips no further than its buffer in one call.
        final Method readEntry = ResourcePack.class.getDeclaredMethod("readEntry", InputStream.class, int.class);
        readEntry.setAccessible(true);
        // getResourceAsStream on a String's class reads from the classpath root; the 16-byte
        // buffer makes skips come in short pieces.
        final InputStream stream = new BufferedInputStream("".getClass().getResourceAsStream("/xjoy.bin"), 16);
        assertArrayEquals(last.data, ((NamedData) readEntry.invoke(null, stream, 2)).data);
        try {
            // A file that is not a pack is refused with IllegalArgumentException.
            new ResourcePack("/xjoy.png");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private static byte[] gzip(final byte[] data, final int level) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The anonymous subclass sets the level through GZIPOutputStream's protected Deflater
        // field def before any data is written.
        try (GZIPOutputStream stream = new GZIPOutputStream(bytes) {
            {
                def.setLevel(level);
            }
        }) {
            stream.write(data);
        }
        return bytes.toByteArray();
    }

    /**
     * Inflates the data, and checks the type of its first block on the way. The small buffer
     * skips no further than it holds.
     */
    private static byte[] inflate(final byte[] gzip, final int firstBlockType) throws IOException {
        // GZIPOutputStream writes a 10-byte header with no optional fields, so byte 10 starts the
        // first block: bit 0 marks the final block and bits 1 and 2 hold the type.
        assertEquals(firstBlockType, gzip[10] >> 1 & 3);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GzipInputStream stream = new GzipInputStream(new BufferedInputStream(new ByteArrayInputStream(gzip), 8))) {
            for (int value; (value = stream.read()) != -1; ) {
                bytes.write(value);
            }
            // Reading again after the end must still give -1.
            assertEquals(-1, stream.read());
        }
        return bytes.toByteArray();
    }

    @Test
    public void gzipWithStoredFixedAndDynamicBlocksComesBackByteForByte() throws IOException {
        // Words at random, longer than a stored block and than the 32 KiB window.
        final String[] words = {"星级", "音乐", "老虎机", "frame", "group", "sequence", " ", "\n"};
        final Random random = new Random(1);
        final StringBuilder text = new StringBuilder();
        while (text.length() < 40000) {
            text.append(words[random.nextInt(words.length)]);
        }
        final byte[] data = text.toString().getBytes("UTF-8");
        // Level 0 stores the data without compression, giving stored blocks.
        assertArrayEquals(data, inflate(gzip(data, 0), 0));
        final byte[] small = "abcabcabcabd".getBytes("UTF-8");
        // A short, repetitive string at level 9 gets a fixed-code block, while the long text gets
        // dynamic ones.
        assertArrayEquals(small, inflate(gzip(small, 9), 1));
        assertArrayEquals(data, inflate(gzip(data, 9), 2));
    }

    @Test(expected = IOException.class)
    public void dataThatIsNotGzipIsRefused() throws IOException {
        // Ten bytes that begin with a zip signature fail the gzip header check in the constructor.
        new GzipInputStream(new ByteArrayInputStream(new byte[] {'P', 'K', 3, 4, 0, 0, 0, 0, 0, 0}));
    }
}
