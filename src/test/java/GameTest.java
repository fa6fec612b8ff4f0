/*
 * Plays the running MIDlet through its screens in name order, each test starting where the
 * previous one left the game. Screens are recognized by painting the canvas into an image and
 * checking fixed points against placeholder colours. The tests cover the intro's star, music
 * question and slot. Soft keys -6 and -7 on the music question create or drop the MusicPlayer's
 * player and set a flag in a record store. The resume prompt either restores GameState or reloads
 * screen 1. The exit prompt either reloads or shows a more-games page whose key requests a page
 * and exits. A reload shows as GameScreen.images being replaced.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * The game's jobs, played through the MIDlet that the emulator started, in order: the last one
 * quits the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /** The placeholder colours of the star, the music question, the slot and the logo. */
    private static final int STAR = 0xFFDC00;
    private static final int MUSIC = 0x0078FF;
    private static final int SLOT = 0xE61E1E;
    private static final int LOGO = 0x808080;

    /**
     * The same singleton that Main puts on the display.
     */
    private static final DisplayInfo canvas() {
        return DisplayInfo.getInstance();
    }

    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    private static Displayable current() {
        return Display.getDisplay(Main.instance).getCurrent();
    }

    private static int colourAt(final int x, final int y) {
        // Calls paint directly into an image of the canvas's size; paint is synchronized with
        // tick, so the result is one whole frame.
        final Image image = Image.createImage(canvas().width, canvas().height);
        canvas().paint(image.getGraphics());
        return Emulator.pixels(image)[y * canvas().width + x];
    }

    /** A point inside the star's first and second frames, the music question and the slot. */
    private static boolean showsStarFirst() {
        return colourAt(80, 60) == STAR;
    }

    private static boolean showsStarSecond() {
        return colourAt(80, 150) == STAR;
    }

    private static boolean showsMusic() {
        return colourAt(80, 100) == MUSIC;
    }

    private static boolean showsSlot() {
        return colourAt(40, 100) == SLOT;
    }

    private static Object player() throws ReflectiveOperationException {
        final Field field = MusicPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        return field.get(null);
    }

    private static byte muteFlag() throws Exception {
        // Opens an existing store without creating it; after -7 the first byte of record 1 is 1,
        // and after -6 it is 0.
        final RecordStore store = RecordStore.openRecordStore("YXVkaW8=", false);
        try {
            return store.getRecord(1)[0];
        } finally {
            store.closeRecordStore();
        }
    }

    /** Waits for a new GameScreen to load: each load creates the images anew. */
    private static void waitForReload(final Image[] before) throws InterruptedException {
        // Compared by identity, since each new GameScreen load builds a new images array.
        Emulator.waitFor("screen 1 to load again", () -> GameScreen.images != before);
        Emulator.waitFor("the star", GameTest::showsStarFirst);
    }

    @Test
    public void a1StartLoadsTheGameScreenAndPlaysTheStar() throws Exception {
        assertNotNull(Main.instance);
        Emulator.waitFor("the star's first frame", GameTest::showsStarFirst);
        assertSame(canvas(), current());
        assertEquals(3, GameScreen.images.length);
        for (int i = 0; i < GameScreen.images.length; i++) {
            assertNotNull(GameScreen.images[i]);
        }
        Emulator.waitFor("the star's second frame", GameTest::showsStarSecond);
    }

    @Test
    public void a2IntroGoesFromStarToMusicQuestionToSlotAndLoadsScreenOneAgain() throws Exception {
        Emulator.waitFor("the music question", GameTest::showsMusic);
        // Waits 1.5 s to show that the question stays until a key is pressed.
        Thread.sleep(1500);
        assertTrue("the music question waits for a key", showsMusic());
        final Image[] before = GameScreen.images;
        // Key -6 answers the question by playing music; the slot then shows and screen 1 loads
        // again.
        canvas().keyPressed(-6);
        Emulator.waitFor("the slot", GameTest::showsSlot);
        waitForReload(before);
    }

    @Test
    public void a3RightSoftKeyMutesAndLeftSoftKeyPlays() throws Exception {
        Emulator.waitFor("the music question", GameTest::showsMusic);
        // Key -7 leaves no player and writes 1 to the flag.
        canvas().keyPressed(-7);
        assertNull(player());
        assertEquals(1, muteFlag());
        Emulator.waitFor("the slot", GameTest::showsSlot);

        Emulator.waitFor("the music question", GameTest::showsMusic);
        canvas().keyPressed(-6);
        assertNotNull("a player for /xjoy.mid", player());
        assertEquals(0, muteFlag());
        Emulator.waitFor("the slot", GameTest::showsSlot);
    }

    @Test
    public void a4ResumePromptGoesBackToTheGameOrLoadsScreenOne() throws Exception {
        // Calling startApp again while Main.instance is set takes the resume branch and shows a
        // ConfirmCanvas.
        Main.instance.startApp();
        Emulator.waitFor("the resume prompt", () -> current() instanceof ConfirmCanvas);
        // Sets known values first, so the change made by the prompt's key can be seen.
        GameState.resumeDelay = 0;
        GameState.resumeTicks = 5;
        ((ConfirmCanvas) current()).keyPressed(-7);
        Emulator.waitFor("the game canvas", () -> current() == canvas());
        // Key -7 goes back to the game and sets these two fields.
        assertEquals(400, GameState.resumeDelay);
        assertEquals(0, GameState.resumeTicks);

        Main.instance.startApp();
        Emulator.waitFor("the resume prompt", () -> current() instanceof ConfirmCanvas);
        final Image[] before = GameScreen.images;
        ((ConfirmCanvas) current()).keyPressed(-6);
        waitForReload(before);
        assertSame(canvas(), current());
    }

    @Test
    public void a5ExitPromptLoadsScreenOneOrShowsMoreGamesWhoseKeyExits() throws Exception {
        // Pound opens the exit prompt whether or not the screen has started.
        canvas().keyPressed(Canvas.KEY_POUND);
        Emulator.waitFor("the exit prompt", () -> current() instanceof SplashCanvas);
        final Image[] before = GameScreen.images;
        ((SplashCanvas) current()).keyPressed(-7);
        waitForReload(before);
        assertSame(canvas(), current());

        canvas().keyPressed(Canvas.KEY_POUND);
        Emulator.waitFor("the exit prompt", () -> current() instanceof SplashCanvas);
        final SplashCanvas prompt = (SplashCanvas) current();
        // The first -6 shows the more-games page, which has the logo at the centre.
        prompt.keyPressed(-6);
        final Image page = Image.createImage(canvas().width, canvas().height);
        prompt.paint(page.getGraphics());
        assertEquals("the logo on the more-games page", LOGO, Emulator.pixels(page)[canvas().centerY * canvas().width + canvas().centerX]);

        final List<String> messages = new Vector<>();
        // The emulator reports the platform request as a message, and the listener collects its
        // text.
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        prompt.keyPressed(-6);
        Emulator.waitFor("the request for the page", () -> messages.toString().contains("http://portal.games.example/gamecms/go/jpgd"));
        // The exit shows when the emulator no longer has a context for the MIDlet.
        Emulator.waitFor("the exit", () -> MIDletBridge.getMIDletContext(Main.instance) == null);
    }
}
