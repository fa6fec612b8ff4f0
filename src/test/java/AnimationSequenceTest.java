/*
 * Checks the timing of AnimationSequence by drawing a one-pixel red image through a two-frame
 * sequence into a 2 x 1 image. frameAfterUpdate tells the frames apart by pixel 0: red means frame
 * 0, drawn at x 0; otherwise frame 1, drawn at x 1, was shown. The tests cover a timer that waits
 * for start, endless looping, a loop count that stops on the last frame, and a GameScreen listener
 * whose private stage changes on the first wrap and not the second.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sequence timing: two frames of 100 ms, the first drawn at x 0 and the second at x 1.
 */
public class AnimationSequenceTest {
    private static Image[] images;

    @BeforeClass
    public static void start() {
        Emulator.start();
        images = new Image[] {Image.createRGBImage(new int[] {0xFFFF0000}, 1, 1, false)};
    }

    private static AnimationSequence sequence(final int loopCount, final GameScreen listener) {
        final TileMap[] groups = {new TileMap(new int[][] {{0, 0, 0, 1, 1}}, new int[][] {{0, 0, 0, 0}})};
        // Two frames, offset at x 0 and x 1, each lasting 100 ms.
        final Frame[] frames = {new Frame((short) 0, 0, 0, 100L, null, groups), new Frame((short) 0, 1, 0, 100L, null, groups)};
        return new AnimationSequence(frames, "test", null, loopCount, (short) 0, groups, listener);
    }

    /** Updates the sequence, then tells which frame it draws. */
    private static int frameAfterUpdate(final AnimationSequence sequence) {
        sequence.update();
        final Image image = Image.createImage(2, 1);
        final Graphics graphics = image.getGraphics();
        sequence.draw(graphics, images, 0, 0, 0, 0, 2, 1, null);
        // Frame 1 is drawn at x 1 and leaves pixel 0 as it was, so any colour but red there means
        // frame 1.
        return Emulator.pixels(image)[0] == 0xFF0000 ? 0 : 1;
    }

    @Test
    public void framesAdvanceWhenTheirTimeIsUpAndLoopForever() throws InterruptedException {
        final AnimationSequence sequence = sequence(-1, null);
        // Waits longer than a frame before start, to show that time before start does not count.
        Thread.sleep(150);
        assertEquals("the timer waits for start", 0, frameAfterUpdate(sequence));
        sequence.start();
        assertEquals(0, frameAfterUpdate(sequence));
        Thread.sleep(150);
        assertEquals(1, frameAfterUpdate(sequence));
        Thread.sleep(150);
        assertEquals(0, frameAfterUpdate(sequence));
    }

    @Test
    public void loopCountEndsOnTheLastFrame() throws InterruptedException {
        final AnimationSequence sequence = sequence(2, null);
        sequence.start();
        // With a loop count of 2, frame 1 stays shown once the passes are used up, from the third
        // update on.
        final int[] expected = {1, 0, 1, 1, 1};
        for (int i = 0; i < expected.length; i++) {
            Thread.sleep(150);
            assertEquals("update " + i, expected[i], frameAfterUpdate(sequence));
        }
    }

    @Test
    public void wrapsTakeTheListenerFromTheStarToTheMusicQuestionOnly() throws Exception {
        final GameScreen screen = new GameScreen();
        final Field stage = GameScreen.class.getDeclaredField("stage");
        stage.setAccessible(true);
        final AnimationSequence sequence = sequence(-1, screen);
        sequence.start();
        for (int wraps = 0; wraps < 2; ) {
            Thread.sleep(150);
            // Frame 0 showing again counts as a wrap. The stage must be 0 before the first wrap,
            // then 1, and still 1 after the second.
            wraps += frameAfterUpdate(sequence) == 0 ? 1 : 0;
            assertEquals(wraps == 0 ? 0 : 1, stage.getInt(screen));
        }
    }
}
