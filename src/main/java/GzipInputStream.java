/*
 * Decodes a gzip stream one byte per read call. The constructor skips the header. read then walks
 * the deflate blocks, decoding literal, length and distance symbols through trees built with
 * Inflate, and copying back-references out of a 32 KiB circular window. put writes every output
 * byte into that window. Bits are served least significant first from a 64-bit buffer that fill
 * tops up a byte at a time and take consumes. The block and copy fields persist between calls, so
 * a match or stored block is returned across many reads, and -1 comes after the final block ends.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Inflates a gzip stream with the helpers of {@link Inflate}. The trailer is not checked.
 */
public final class GzipInputStream extends InputStream {
    /**
     * Order in which a dynamic block lists the code lengths of the code length alphabet.
     */
    private static final int[] CODE_LENGTH_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
    /**
     * Symbol values for buildTree: each symbol is its own index.
     */
    private static final int[] SYMBOLS = new int[320];

    private final InputStream stream;
    /**
     * The bit buffer and the count of valid bits in it, as decodeSymbol wants them.
     */
    private final long[] bits = new long[2];
    /**
     * Holds the last 32768 output bytes; every index into it is masked with 0x7FFF.
     */
    private final byte[] window = new byte[32768];
    private int windowPosition;
    private final short[] literalTree = new short[4 * (288 + 16)];
    private final short[] distanceTree = new short[4 * (32 + 16)];
    /**
     * -1 between blocks, 0 in a stored block, 1 in a block of Huffman codes.
     */
    private int blockType = -1;
    private boolean finalBlock;
    /**
     * Bytes still to return from the current stored block.
     */
    private int storedLeft;
    /**
     * Bytes still to copy for the current match, each from copyDistance bytes back.
     */
    private int copyLeft;
    private int copyDistance;

    public GzipInputStream(final InputStream stream) throws IOException {
        this.stream = stream;
        Inflate.skipGzipHeader(stream);
    }

    public int read() throws IOException {
        // Loops until a byte is ready; an end-of-block symbol or a new block header produces none
        // by itself.
        while (this.copyLeft == 0 && this.storedLeft == 0) {
            if (this.blockType == 1) {
                final int symbol = Inflate.decodeSymbol(this.fill(), this.literalTree);

                if (symbol < 256) {
                    return this.put(symbol);
                }

                if (symbol == 256) {
                    this.blockType = -1;
                } else {
                    // LENGTH_BASE holds a pair per length symbol: the count of extra bits at the
                    // even index, the base at the odd one. Symbol 257 uses entries 0 and 1.
                    final int length = (symbol - 257) << 1;
                    this.copyLeft = Inflate.LENGTH_BASE[length + 1] + this.take(Inflate.LENGTH_BASE[length]);
                    // Distance symbols index DIST_BASE in the same pairs.
                    final int distance = Inflate.decodeSymbol(this.fill(), this.distanceTree) << 1;
                    this.copyDistance = Inflate.DIST_BASE[distance + 1] + this.take(Inflate.DIST_BASE[distance]);
                }
            } else if (this.finalBlock) {
                return -1;
            } else {
                this.beginBlock();
            }
        }

        if (this.copyLeft > 0) {
            this.copyLeft--;
            // Each copied byte goes back through put, so a match longer than its distance repeats
            // the pattern. At windowPosition 0 with distance 3, the mask reads index 32765.
            return this.put(this.window[(this.windowPosition - this.copyDistance) & 0x7FFF]);
        }

        this.storedLeft--;
        // Stored bytes come through take(8), not the stream, because the bit buffer may already
        // hold some of them.
        return this.put(this.take(8));
    }

    public void close() throws IOException {
        this.stream.close();
    }

    private void beginBlock() throws IOException {
        // Each block header is one final-block bit followed by a two-bit type.
        this.finalBlock = this.take(1) == 1;
        this.blockType = this.take(2);

        if (this.blockType == 0) {
            // A stored block starts on a byte boundary, with its length and the length's
            // complement.
            this.take((int) (this.bits[1] & 7));
            this.storedLeft = this.take(16);

            // The complement XOR 0xFFFF must give the length back: a length of 5 stored with
            // 0xFFFA passes.
            if ((this.take(16) ^ 0xFFFF) != this.storedLeft) {
                throw new IOException();
            }
        } else if (this.blockType == 1) {
            // Fixed blocks build their tables afresh each time they occur.
            final int[] literalCodes = new int[288];
            final byte[] literalLengths = new byte[288];
            final int[] distanceCodes = new int[30];
            final byte[] distanceLengths = new byte[30];
            Inflate.buildFixedTables(literalCodes, literalLengths, distanceCodes, distanceLengths);
            Inflate.buildTree(literalCodes, literalLengths, SYMBOLS, this.literalTree);
            Inflate.buildTree(distanceCodes, distanceLengths, SYMBOLS, this.distanceTree);
        } else if (this.blockType == 2) {
            this.readDynamicTables();
            // Once its trees are read, a dynamic block decodes exactly like a fixed one.
            this.blockType = 1;
        } else {
            throw new IOException();
        }
    }

    private void readDynamicTables() throws IOException {
        // The deflate header adds 257, 1 and 4 to the three counts it stores.
        final int literalCount = this.take(5) + 257;
        final int distanceCount = this.take(5) + 1;
        final int codeLengthCount = this.take(4) + 4;
        final byte[] codeLengthLengths = new byte[19];

        // Code lengths that are not listed stay 0, so those symbols get no code.
        for (int i = 0; i < codeLengthCount; i++) {
            codeLengthLengths[CODE_LENGTH_ORDER[i]] = (byte) this.take(3);
        }

        final short[] codeLengthTree = new short[4 * (19 + 16)];
        buildTree(codeLengthLengths, codeLengthTree);
        final byte[] lengths = new byte[literalCount + distanceCount];

        for (int i = 0; i < lengths.length; ) {
            final int symbol = Inflate.decodeSymbol(this.fill(), codeLengthTree);

            if (symbol < 16) {
                lengths[i++] = (byte) symbol;
            } else {
                // 16 repeats the previous length 3 to 6 times; 17 and 18 give 3 to 10 and 11 to
                // 138 zeros.
                final byte length = symbol == 16 ? lengths[i - 1] : 0;
                // literalCount and distanceCount lengths are decoded into one array, so a repeat
                // run can cross from the literal part into the distance part.
                int repeat = symbol == 16 ? 3 + this.take(2) : symbol == 17 ? 3 + this.take(3) : 11 + this.take(7);

                while (repeat-- > 0) {
                    lengths[i++] = length;
                }
            }
        }

        // Padded to 288 and 32 entries; the padding is length 0, so the extra symbols get no code.
        final byte[] literalLengths = new byte[288];
        final byte[] distanceLengths = new byte[32];
        System.arraycopy(lengths, 0, literalLengths, 0, literalCount);
        System.arraycopy(lengths, literalCount, distanceLengths, 0, distanceCount);
        buildTree(literalLengths, this.literalTree);
        buildTree(distanceLengths, this.distanceTree);
    }

    /**
     * Codes are bit-reversed because the buffer hands out bits least significant first, while
     * deflate packs Huffman codes from their most significant bit.
     */
    private static void buildTree(final byte[] lengths, final short[] tree) throws IOException {
        final int[] codes = new int[lengths.length];
        Inflate.buildCodes(codes, lengths);
        Inflate.reverseBits(codes, lengths);
        Inflate.buildTree(codes, lengths, SYMBOLS, tree);
    }

    private int put(final int value) {
        this.window[this.windowPosition] = (byte) value;
        this.windowPosition = (this.windowPosition + 1) & 0x7FFF;
        // Masking to 0 to 255 keeps a 0xFF byte from reading as -1, the end of the stream.
        return value & 0xFF;
    }

    /**
     * Tops the bit buffer up from the stream while it has room for a whole byte.
     */
    private long[] fill() throws IOException {
        // At 56 bits or fewer, a new byte shifted into bits 56 to 63 still fits in the long.
        while (this.bits[1] <= 56L) {
            final int value = this.stream.read();

            // At the end of the stream, filling stops; take then throws EOFException if too few
            // bits remain.
            if (value < 0) {
                break;
            }

            this.bits[0] |= (long) value << this.bits[1];
            this.bits[1] += 8L;
        }

        return this.bits;
    }

    private int take(final int count) throws IOException {
        if (this.fill()[1] < count) {
            throw new EOFException();
        }

        // The mask keeps the low count bits: a count of 3 gives 0b111.
        final int value = (int) (this.bits[0] & ((1L << count) - 1L));
        this.bits[0] >>>= count;
        this.bits[1] -= count;
        return value;
    }

    static {
        // SYMBOLS maps each symbol to its own index.
        for (int i = 0; i < SYMBOLS.length; i++) {
            SYMBOLS[i] = i;
        }
    }
}
