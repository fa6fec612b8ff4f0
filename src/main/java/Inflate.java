/*
 * Builds Huffman decoding tables for DEFLATE data and skips a gzip header. Codes come from code
 * lengths via buildCodes or are fixed by buildFixedTables, get bit-reversed by reverseBits to
 * match an LSB-first bit buffer, and are turned by buildTree into a flat binary tree that
 * decodeSymbol walks one bit at a time. LENGTH_BASE and DIST_BASE hold extra-bit counts and base
 * values, and skipGzipHeader leaves a stream at the first byte after the gzip header.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Inflate {
    /**
     * Extra bit counts and base values of the length codes, stored as pairs.
     */
    public static final int[] LENGTH_BASE = new int[58];
    /**
     * Extra bit counts and base values of the distance codes, stored as pairs.
     */
    public static final int[] DIST_BASE = new int[60];

    /**
     * Canonical assignment: count codes per length, derive each length's first code, then hand out
     * consecutive codes in symbol order. Lengths {2,1,3,3} give first codes 0, 2 and 6 for lengths
     * 1 to 3, so the symbols get 2, 0, 6 and 7.
     */
    public static void buildCodes(final int[] codes, final byte[] lengths) {
        int maxLength = 0;

        for (int i = 0; i < lengths.length; i++) {
            final byte length = lengths[i];
            maxLength = maxLength > length ? maxLength : length;
        }

        maxLength++;
        final short[] blCount = new short[maxLength];

        for (int i = 0; i < lengths.length; i++) {
            blCount[lengths[i]]++;
        }

        int code = 0;
        final int[] nextCode = new int[maxLength];
        // Unused symbols have length 0 and must not shift the first codes.
        blCount[0] = 0;

        for (int bits = 1; bits < maxLength; bits++) {
            // + binds tighter than <<, so this is (code + count of the previous length) << 1.
            code = code + blCount[bits - 1] << 1;
            nextCode[bits] = code;
        }

        for (int i = 0; i < codes.length; i++) {
            byte length;

            if ((length = lengths[i]) != 0) {
                // lengths must be at least as long as codes; symbols with length 0 keep whatever
                // codes already held.
                codes[i] = nextCode[length];
                nextCode[length]++;
            }
        }
    }

    /**
     * Reverses the low lengths[i] bits of each code, since codes are defined MSB-first but the bit
     * buffer is consumed LSB-first. Example: 0b110 with length 3 becomes 0b011.
     */
    public static void reverseBits(final int[] codes, final byte[] lengths) {
        for (int i = 0; i < codes.length; i++) {
            final byte length = lengths[i];
            final int code = codes[i];

            int j;
            int reversed;

            // Each step ORs in bit j and shifts left, which leaves one extra shift that the last
            // line undoes.
            for (j = 0, reversed = 0; j < length; reversed = (reversed | code >>> j & 1) << 1, j++) {
            }

            codes[i] = reversed >>> 1;
        }
    }

    public static void buildFixedTables(final int[] litCodes, final byte[] litLengths, final int[] distCodes, final byte[] distLengths) {
        int i;

        // Fixed literal/length codes in MSB-first form: literal 0 gets 48 (00110000) in 8 bits and
        // symbol 256 gets 0 in 7 bits. litCodes and litLengths need at least 286 entries.
        for (i = 0; i <= 143; i++) {
            litCodes[i] = 48 + i;
            litLengths[i] = 8;
        }

        for (i = 144; i <= 255; i++) {
            litCodes[i] = 400 + (i - 144);
            litLengths[i] = 9;
        }

        for (i = 256; i <= 279; i++) {
            litCodes[i] = i - 256;
            litLengths[i] = 7;
        }

        for (i = 280; i < 286; i++) {
            litCodes[i] = 192 + (i - 280);
            litLengths[i] = 8;
        }

        reverseBits(litCodes, litLengths);

        // Every distance symbol gets its own index as a 5-bit code.
        for (i = 0; i < distCodes.length; i++) {
            distCodes[i] = i;
            distLengths[i] = 5;
        }

        reverseBits(distCodes, distLengths);
    }

    /**
     * Node n's children sit at 2n and 2n+1 and node 0 is the root, so a 0 child slot means not yet
     * allocated. A leaf holds -1 in its left slot and its symbol in the right slot.
     */
    public static void buildTree(final int[] codes, final byte[] lengths, final int[] symbols, final short[] tree) throws IOException {
        int i;

        for (i = 0; i < tree.length; i++) {
            tree[i] = 0;
        }

        short nextNode = 1;

        for (i = 0; i < codes.length; i++) {
            int code;
            int bits;

            if (lengths[i] == 0) {
                continue;
            }

            // Codes are walked low bit first, matching the reversed codes, and missing children
            // are allocated as consecutive pairs: reversed code 0b01 of length 2 goes right, then
            // left.
            for (code = 0, bits = 0; bits < lengths[i]; bits++) {
                if (tree[code << 1] == 0) {
                    tree[code << 1] = nextNode;
                    nextNode++;
                    tree[(code << 1) + 1] = nextNode;
                    nextNode++;
                }

                code = tree[(code << 1) + (codes[i] >>> bits & 1)];
            }

            // A negative end value comes from stepping into the -1 left slot of an existing leaf.
            if (code < 0) {
                throw new IOException();
            }

            tree[code << 1] = -1;
            tree[(code << 1) + 1] = (short) symbols[i];
        }
    }

    /**
     * bits[0] is the bit buffer and bits[1] the count of valid bits in it. Requiring 15 bits, the
     * longest DEFLATE code, means a code can never run out of bits partway.
     */
    public static int decodeSymbol(final long[] bits, final short[] tree) throws IOException {
        if (bits[1] < 15L) {
            throw new IOException();
        }

        // From the root, a -1 left slot marks a leaf; otherwise the low buffer bit picks the child
        // and is consumed, and reaching 0 means an unallocated slot, which throws.
        short node = 0;

        do {
            if (tree[node << 1] == -1) {
                return tree[(node << 1) + 1];
            }

            node = tree[(node << 1) + (int) (bits[0] & 1L)];
            bits[0] >>>= 1;
            --bits[1];
        } while (node != 0);

        throw new IOException();
    }

    static {
        // Pair k sits at 2k (extra bits) and 2k+1 (base): pair 9 gives 1 extra bit over base 13,
        // lengths 13 and 14. Unset entries stay 0, so pair 28 has no extra bits over 258.
        LENGTH_BASE[1] = 3;
        LENGTH_BASE[3] = 4;
        LENGTH_BASE[5] = 5;
        LENGTH_BASE[7] = 6;
        LENGTH_BASE[9] = 7;
        LENGTH_BASE[11] = 8;
        LENGTH_BASE[13] = 9;
        LENGTH_BASE[15] = 10;
        LENGTH_BASE[16] = 1;
        LENGTH_BASE[17] = 11;
        LENGTH_BASE[18] = 1;
        LENGTH_BASE[19] = 13;
        LENGTH_BASE[20] = 1;
        LENGTH_BASE[21] = 15;
        LENGTH_BASE[22] = 1;
        LENGTH_BASE[23] = 17;
        LENGTH_BASE[24] = 2;
        LENGTH_BASE[25] = 19;
        LENGTH_BASE[26] = 2;
        LENGTH_BASE[27] = 23;
        LENGTH_BASE[28] = 2;
        LENGTH_BASE[29] = 27;
        LENGTH_BASE[30] = 2;
        LENGTH_BASE[31] = 31;
        LENGTH_BASE[32] = 3;
        LENGTH_BASE[33] = 35;
        LENGTH_BASE[34] = 3;
        LENGTH_BASE[35] = 43;
        LENGTH_BASE[36] = 3;
        LENGTH_BASE[37] = 51;
        LENGTH_BASE[38] = 3;
        LENGTH_BASE[39] = 59;
        LENGTH_BASE[40] = 4;
        LENGTH_BASE[41] = 67;
        LENGTH_BASE[42] = 4;
        LENGTH_BASE[43] = 83;
        LENGTH_BASE[44] = 4;
        LENGTH_BASE[45] = 99;
        LENGTH_BASE[46] = 4;
        LENGTH_BASE[47] = 115;
        LENGTH_BASE[48] = 5;
        LENGTH_BASE[49] = 131;
        LENGTH_BASE[50] = 5;
        LENGTH_BASE[51] = 163;
        LENGTH_BASE[52] = 5;
        LENGTH_BASE[53] = 195;
        LENGTH_BASE[54] = 5;
        LENGTH_BASE[55] = 227;
        LENGTH_BASE[57] = 258;
        // Same layout for 30 distance pairs: pair 4 gives 1 extra bit over base 5, distances 5 and
        // 6.
        DIST_BASE[1] = 1;
        DIST_BASE[3] = 2;
        DIST_BASE[5] = 3;
        DIST_BASE[7] = 4;
        DIST_BASE[8] = 1;
        DIST_BASE[9] = 5;
        DIST_BASE[10] = 1;
        DIST_BASE[11] = 7;
        DIST_BASE[12] = 2;
        DIST_BASE[13] = 9;
        DIST_BASE[14] = 2;
        DIST_BASE[15] = 13;
        DIST_BASE[16] = 3;
        DIST_BASE[17] = 17;
        DIST_BASE[18] = 3;
        DIST_BASE[19] = 25;
        DIST_BASE[20] = 4;
        DIST_BASE[21] = 33;
        DIST_BASE[22] = 4;
        DIST_BASE[23] = 49;
        DIST_BASE[24] = 5;
        DIST_BASE[25] = 65;
        DIST_BASE[26] = 5;
        DIST_BASE[27] = 97;
        DIST_BASE[28] = 6;
        DIST_BASE[29] = 129;
        DIST_BASE[30] = 6;
        DIST_BASE[31] = 193;
        DIST_BASE[32] = 7;
        DIST_BASE[33] = 257;
        DIST_BASE[34] = 7;
        DIST_BASE[35] = 385;
        DIST_BASE[36] = 8;
        DIST_BASE[37] = 513;
        DIST_BASE[38] = 8;
        DIST_BASE[39] = 769;
        DIST_BASE[40] = 9;
        DIST_BASE[41] = 1025;
        DIST_BASE[42] = 9;
        DIST_BASE[43] = 1537;
        DIST_BASE[44] = 10;
        DIST_BASE[45] = 2049;
        DIST_BASE[46] = 10;
        DIST_BASE[47] = 3073;
        DIST_BASE[48] = 11;
        DIST_BASE[49] = 4097;
        DIST_BASE[50] = 11;
        DIST_BASE[51] = 6145;
        DIST_BASE[52] = 12;
        DIST_BASE[53] = 8193;
        DIST_BASE[54] = 12;
        DIST_BASE[55] = 12289;
        DIST_BASE[56] = 13;
        DIST_BASE[57] = 16385;
        DIST_BASE[58] = 13;
        DIST_BASE[59] = 24577;
    }

    public static void skipGzipHeader(final InputStream stream) throws IOException {
        // Checks the gzip signature bytes and deflate method; end of stream reads as -1 and fails
        // too.
        if (stream.read() != 31 || stream.read() != 139 || stream.read() != 8) {

            throw new IOException("\u975e\u6cd5\u7684gzip\u683c\u5f0f\u3002");
        }

        final int flags = stream.read();
        // Skips modification time, extra flags and OS byte. DataInputStream adds no buffering, so
        // the raw stream stays just past the skipped bytes.
        new DataInputStream(stream).skipBytes(6);

        if ((flags & 0x4) == 0x4) {
            // Operands are evaluated left to right, so the first byte is the low byte: 0x10 then
            // 0x01 skip 272 bytes.
            new DataInputStream(stream).skipBytes(stream.read() | stream.read() << 8);
        }

        if ((flags & 0x8) == 0x8) {
            // Name and comment end at a zero byte; the loops also stop at end of stream, where
            // read returns -1.
            while (stream.read() > 0) {
            }
        }

        if ((flags & 0x10) == 0x10) {
            while (stream.read() > 0) {
            }
        }

        if ((flags & 0x2) == 0x2) {
            new DataInputStream(stream).skipBytes(2);
        }
    }
}
