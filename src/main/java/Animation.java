/*
 * Parses a gzip-compressed binary animation resource into tile-map groups and named frame
 * sequences. load goes through loadResource to read, which checks a five-byte header and then
 * reads an image table, the groups built on that table, and each sequence with its frames and
 * their collision and attack boxes, in one fixed order where every field must be consumed.
 * Optional strings are kept as read, or replaced by an ObjectSupplier's value when one is given.
 * The same groups array is handed to every sequence and frame.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Animation {
    public final TileMap[] groups;
    public final AnimationSequence[] sequences;

    private Animation(final TileMap[] groups, final AnimationSequence[] sequences, final int[][] images) {
        this.groups = groups;
        this.sequences = sequences;
    }

    /**
     * Loads an animation from a resource path.
     */
    public static final Animation load(final String path) throws IOException, IllegalArgumentException {
        // Passing no supplier means action names and frame tags stay as the strings read from the
        // data.
        return loadResource(path, null);
    }

    private static Animation loadResource(final String path, final ObjectSupplier supplier) throws IOException, IllegalArgumentException {
        // path.getClass() is String's class, so Class.getResourceAsStream rules apply relative to
        // java.lang.String: only a path starting with '/' resolves from the classpath root.
        return read(path.getClass().getResourceAsStream(path), supplier);
    }

    private static Animation read(final InputStream inputStream, final ObjectSupplier supplier) throws IOException, IllegalArgumentException {
        // DataInputStream reads multi-byte values big-endian, so every short, int and long below
        // uses that byte order.
        final DataInputStream dataInputStream = new DataInputStream(new GzipInputStream(inputStream));

        try {
            // readByte is signed, so the first and last bytes are masked: 0x88 comes back as -120
            // and matches only after & 0xFF. The || chain stops reading at the first mismatch.
            if ((dataInputStream.readByte() & 0xFF) != 0x88
                    || dataInputStream.readByte() != 'A'
                    || dataInputStream.readByte() != 'N'
                    || dataInputStream.readByte() != 'T'
                    || (dataInputStream.readByte() & 0xFF) != 2) {
                throw new IllegalArgumentException("动画数据不正确。");
            }

            // When the flag is set, the two shorts are read only to keep the stream aligned with
            // the next field.
            if (dataInputStream.readBoolean()) {
                dataInputStream.readShort();
                dataInputStream.readShort();
            }

            // readShort is signed, so a count above 32767 reads as negative and creating the array
            // throws NegativeArraySizeException.
            final int[][] images = new int[dataInputStream.readShort()][5];

            for (int i = 0; i < images.length; i++) {
                images[i] = new int[]{
                        dataInputStream.readShort(),
                        dataInputStream.readInt(),
                        dataInputStream.readInt(),
                        dataInputStream.readInt(),
                        dataInputStream.readInt()
                };
            }

            final TileMap[] groups = new TileMap[dataInputStream.readShort()];

            for (int i = 0; i < groups.length; i++) {
                // Each group entry is a short, two ints and a signed byte, 11 bytes in all.
                final int[][] set = new int[dataInputStream.readShort()][4];

                for (int j = 0; j < set.length; j++) {
                    set[j] = new int[]{
                            dataInputStream.readShort(),
                            dataInputStream.readInt(),
                            dataInputStream.readInt(),
                            dataInputStream.readByte()
                    };
                }

                groups[i] = new TileMap(images, set);
            }

            final AnimationSequence[] sequences = new AnimationSequence[dataInputStream.readShort()];

            for (int i = 0; i < sequences.length; i++) {
                final String name = dataInputStream.readUTF();
                final Object sequenceAction;

                // With a supplier the action string is still read, since skipping it would shift
                // every later field; only the stored value changes.
                if (dataInputStream.readBoolean()) {
                    if (supplier == null) {
                        sequenceAction = dataInputStream.readUTF();
                    } else {
                        dataInputStream.readUTF();
                        sequenceAction = supplier.resolve();
                    }
                } else {
                    sequenceAction = null;
                }

                final Frame[] frames = new Frame[dataInputStream.readShort()];

                for (int j = 0; j < frames.length; j++) {
                    final short group = dataInputStream.readShort();
                    final int offsetX = dataInputStream.readInt();
                    final int offsetY = dataInputStream.readInt();
                    final long duration = dataInputStream.readLong();
                    final Object tag;

                    // Frame tags follow the same flag, string and supplier rule as the sequence
                    // action.
                    if (dataInputStream.readBoolean()) {
                        if (supplier == null) {
                            tag = dataInputStream.readUTF();
                        } else {
                            dataInputStream.readUTF();
                            tag = supplier.resolve();
                        }
                    } else {
                        tag = null;
                    }

                    // The frame must be built before its boxes, because box coordinates are offset
                    // by the frame's offsets.
                    frames[j] = new Frame(group, offsetX, offsetY, duration, tag, groups);

                    final short collisionBoxes = dataInputStream.readShort();

                    for (int k = 0; k < collisionBoxes; k++) {
                        // Arguments are evaluated left to right, so the stream order is x, y,
                        // width, height, presence flag, optional name. Only x and y are shifted by
                        // the frame offsets: a box at x 5 in a frame with offsetX -3 is stored at
                        // x 2.
                        frames[j].addCollisionBox(new Rect(dataInputStream.readInt() + frames[j].offsetX, dataInputStream.readInt() + frames[j].offsetY, dataInputStream.readInt(), dataInputStream.readInt(),
                                dataInputStream.readBoolean() ? dataInputStream.readUTF() : null));
                    }

                    final short attackBoxes = dataInputStream.readShort();

                    for (int k = 0; k < attackBoxes; k++) {
                        // Attack boxes have no presence flag, so their name string is always read.
                        frames[j].addAttackBox(new Rect(dataInputStream.readInt() + frames[j].offsetX, dataInputStream.readInt() + frames[j].offsetY, dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readUTF()));
                    }
                }

                // Each sequence starts at frame 0 with no listener and loop count -1, which makes
                // it wrap forever.
                sequences[i] = new AnimationSequence(frames, name, sequenceAction, -1, (short) 0, groups, null);
            }

            return new Animation(groups, sequences, images);
        } finally {
            try {
                dataInputStream.close();
            } catch (IOException exception) {
            }
        }
    }

    /**
     * Returns the named sequence, or {@code null} if no sequence has this name.
     */
    public final AnimationSequence getSequence(final String name) {
        // Linear scan in file order, so with duplicate names the first sequence wins; a null name
        // matches nothing.
        for (int i = 0; i < this.sequences.length; i++) {
            if (this.sequences[i].name.equals(name)) {
                return this.sequences[i];
            }
        }

        return null;
    }

    @Override
    public final boolean equals(final Object object) {
        return equalsData(this, object);
    }

    private static boolean equalsData(final Animation animation, final Object object) {
        if (!(object instanceof Animation)) {
            return false;
        }

        final Animation other = (Animation) object;

        // Lengths are checked first so the index loops below never run past the other object's
        // arrays.
        if (animation.groups.length != other.groups.length) {
            return false;
        }

        if (animation.sequences.length != other.sequences.length) {
            return false;
        }

        for (int i = 0; i < animation.groups.length; i++) {
            if (!animation.groups[i].equals(other.groups[i])) {
                return false;
            }
        }

        for (int i = 0; i < animation.sequences.length; i++) {
            // framesEqual is used rather than AnimationSequence.equals, so only frames are
            // compared, not names, loop state or current frame.
            if (!AnimationSequence.framesEqual(animation.sequences[i], other.sequences[i])) {
                return false;
            }
        }

        return true;
    }
}
