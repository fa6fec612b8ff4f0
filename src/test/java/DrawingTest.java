import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What tile maps, sprites and the loading screen draw, read back from the pixels of an Image.
 */
public class DrawingTest {
    private static final int WHITE = 0xFFFFFF;

    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    /** A 4 x 2 image whose pixel (x, y) has the colour colour(x, y). */
    private static int colour(final int x, final int y) {
        return (x + 1) << 20 | (y + 1) << 12 | 0x3F;
    }

    private static Image source() {
        final int[] rgb = new int[8];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = 0xFF000000 | colour(i % 4, i / 4);
        }
        return Image.createRGBImage(rgb, 4, 2, false);
    }

    /** Paints a map of the whole 4 x 2 source cell, with the transform, into an 8 x 8 image. */
    private static int[] paint(final int x, final int y, final int transform) {
        final TileMap map = new TileMap(new int[][] {{0, 0, 0, 4, 2}}, new int[][] {{0, 0, 0, transform}});
        final Image image = Image.createImage(8, 8);
        map.paint(image.getGraphics(), new Image[] {source()}, x, y, 0, 0, 8, 8, null, null);
        return Emulator.pixels(image);
    }

    @Test
    public void tileMapBoundsSwapWidthAndHeightForTurnedCells() {
        final TileMap map = new TileMap(new int[][] {{0, 0, 0, 4, 2}}, new int[][] {{0, -3, -1, 0}, {0, 10, 5, 4}});
        assertArrayEquals(new int[] {-3, -1, 15, 10}, new int[] {map.minX, map.minY, map.width, map.height});
    }

    @Test
    public void tileMapClipsAtTheEdgesAndTransformsItsCells() {
        // Mirrored left-right, one column left of the clip: columns 2, 1, 0 of the source show.
        int[] pixels = paint(-1, 0, 1);
        for (int y = 0; y < 2; y++) {
            assertArrayEquals(new int[] {colour(2, y), colour(1, y), colour(0, y), WHITE}, Arrays.copyOfRange(pixels, y * 8, y * 8 + 4));
        }
        // Turned 90 degrees clockwise, one row above the clip: source column x shows in row x - 1,
        // source row 1 on the left.
        pixels = paint(0, -1, 4);
        for (int y = 0; y < 3; y++) {
            assertArrayEquals(new int[] {colour(y + 1, 1), colour(y + 1, 0), WHITE}, Arrays.copyOfRange(pixels, y * 8, y * 8 + 3));
        }
        assertEquals(WHITE, pixels[3 * 8]);
        // Outside the clip, nothing is drawn.
        assertEquals(WHITE, paint(9, 0, 0)[7]);
    }

    @Test
    public void spriteMovesUnlessItsDirectionIsLocked() {
        final Sprite sprite = new Sprite(10, 10, 4, 4, 0, 0);
        final int[][] expected = {{10, 6}, {14, 6}, {14, 10}, {10, 10}};
        for (int state = 0; state < 4; state++) {
            sprite.changeState(state);
            assertArrayEquals(expected[state], new int[] {sprite.posX, sprite.posY});
        }
        sprite.lockUp = true;
        sprite.lockLeft = true;
        sprite.changeState(0);
        sprite.changeState(3);
        sprite.changeState(2);
        assertArrayEquals(new int[] {10, 14}, new int[] {sprite.posX, sprite.posY});
    }

    @Test
    public void spriteStatesAndFrames() {
        final Sprite sprite = new Sprite(0, 0, 2, 2, 0, 0);
        sprite.frameIndex = 1;
        sprite.setState((byte) 0);
        assertEquals("the same state keeps the frame", 1, sprite.frameIndex);
        sprite.setState((byte) 4);
        sprite.setState((byte) -1);
        assertEquals(0, sprite.state);
        sprite.setState((byte) 3);
        assertArrayEquals(new int[] {3, 0}, new int[] {sprite.state, sprite.frameIndex});
        final byte[] cycle = new byte[5];
        for (int i = 0; i < cycle.length; i++) {
            cycle[i] = sprite.currentFrame();
            sprite.advanceFrame();
        }
        assertArrayEquals(new byte[] {1, 2, 1, 0, 1}, cycle);
    }

    @Test
    public void spriteDrawsTheCellOfItsStateAndFrame() {
        // Three columns of 2 x 2 cells in two rows; cell n has the colour n.
        final int[] rgb = new int[6 * 4];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = 0xFF000000 | 1 + (i % 6) / 2 + (i / 12) * 3;
        }
        final Image sheet = Image.createRGBImage(rgb, 6, 4, false);
        final Sprite sprite = new Sprite(1, 1, 2, 2, 1, 0);
        sprite.frameStride = 3;
        sprite.advanceFrame();
        final Image image = Image.createImage(4, 4);
        sprite.draw(image.getGraphics(), sheet);
        final int[] pixels = Emulator.pixels(image);
        // State 1, frame value 2: cell 1 + 2 + 3 = 6.
        assertArrayEquals(new int[] {WHITE, 6, 6, WHITE}, Arrays.copyOfRange(pixels, 4, 8));
        assertEquals(WHITE, pixels[0]);

        sprite.visible = false;
        final Image hidden = Image.createImage(4, 4);
        sprite.draw(hidden.getGraphics(), sheet);
        assertEquals(WHITE, Emulator.pixels(hidden)[5]);
    }

    @Test
    public void loadingScreenDrawsItsProgressBar() {
        final LoadingScreen screen = new LoadingScreen() {
            public int getId() {
                return 0;
            }

            public boolean load() {
                return true;
            }

            public void draw(final Graphics g) {
            }
        };
        final DisplayInfo info = DisplayInfo.getInstance();
        final Image image = Image.createImage(info.width, info.height);
        screen.drawProgress(image.getGraphics(), 1, 2);
        // On 176 x 220 the bar is 132 wide, from x 22 at y 105 to 109; half of its inside, 65
        // pixels from x 23, is orange.
        final int[] row = Arrays.copyOfRange(Emulator.pixels(image), 107 * info.width + 22, 107 * info.width + 90);
        assertEquals(0xEEEEEE, row[0]);
        assertEquals(0xFF8000, row[1]);
        assertEquals(0xFF8000, row[65]);
        assertEquals(0xEEEEEE, row[66]);
    }
}
