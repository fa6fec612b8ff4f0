/*
 * Plays a named list of frames by polling a Stopwatch: update checks whether the running timer has
 * expired and, if so, advance steps to the next frame, wraps or counts down loops, and notifies
 * the listener. start resumes the timer and draw paints the current frame at its offsets.
 * frameIndex, loopCount and the timer are the state these methods share, and the timer exists only
 * when there is at least one frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Named frame sequence. Owns a {@link Stopwatch} timer that drives frame advancement.
 */
public final class AnimationSequence {
    public final String name;
    public final Frame[] frames;
    /**
     * Read only by equalsSequence.
     */
    private TileMap[] groups;
    public GameScreen listener;
    private short frameIndex;
    /**
     * -1 loops forever, a positive value counts remaining passes, and 0 stops all advancing.
     */
    private int loopCount;
    private Stopwatch timer;

    public AnimationSequence(final Frame[] frames, final String name, final Object action, final int loopCount, final short frameIndex, final TileMap[] groups, final GameScreen listener) {
        this.frames = frames;
        this.name = name;
        this.loopCount = loopCount;
        this.frameIndex = frameIndex;
        this.groups = groups;
        this.listener = listener;

        if (frames.length > 0) {
            // frameIndex must be a valid index here; with no frames the timer stays null, and
            // every other method checks for that case first.
            this.timer = new Stopwatch(frames[frameIndex].duration);
        }
    }

    /**
     * Advances to the next frame when the current frame's timer expires.
     */
    public final void update() {
        if (this.frames.length > 0) {
            // Advances only once the running timer has no time left.
            if (!this.timer.paused && this.timer.remainingMillis() == 0L) {
                this.advance();
            }
        }
    }

    private void advance() {
        if (this.frames.length > 0 && this.loopCount != 0) {
            // The paused flag is captured before reset, and resume() runs afterwards only when
            // that flag was false.
            final boolean timerPaused = this.timer.paused;
            // advance is called only from update, which requires an unpaused timer, so timerPaused
            // is false on this path and resume always runs.
            if (this.frameIndex < this.frames.length - 1) {
                this.frameIndex++;
                this.timer.durationMillis = this.frames[this.frameIndex].duration;
                this.timer.reset();
                if (!timerPaused) {
                    this.timer.resume();
                }
            } else {
                // Example with three frames and loopCount 2: the first expiry of frame 2 drops the
                // count to 1 and wraps to frame 0; the next drops it to 0 and leaves frameIndex at
                // 2.
                if (this.loopCount == -1) {
                    this.frameIndex = 0;
                } else {
                    this.loopCount--;
                    if (this.loopCount > 0) {
                        this.frameIndex = 0;
                    }
                }

                this.timer.durationMillis = this.frames[this.frameIndex].duration;
                this.timer.reset();
                // When the loops run out the timer is reset but not resumed, so update stops
                // advancing and the listener gets nextStage then beginStage; every other wrap
                // calls only nextStage.
                if (this.loopCount == 0) {
                    if (this.listener != null) {
                        this.listener.nextStage();
                        this.listener.beginStage();
                    }
                } else {
                    if (!timerPaused) {
                        this.timer.resume();
                    }

                    if (this.listener != null) {
                        this.listener.nextStage();
                    }
                }

            }
        }
    }

    public final void draw(final Graphics graphics, final Image[] images, final int x, final int y, final int clipX, final int clipY, final int clipWidth, final int clipHeight, final Sprite sprite) {
        if (this.frames.length > 0) {
            // The frame's offsets are added to x and y.
            this.frames[this.frameIndex].getPart().paint(graphics, images, this.frames[this.frameIndex].offsetX + x, this.frames[this.frameIndex].offsetY + y, clipX, clipY, clipWidth, clipHeight, this.frames[this.frameIndex].tag, sprite);
        }
    }

    public final void start() {
        if (this.timer != null) {
            this.timer.resume();
        }
    }

    @Override
    public final boolean equals(final Object object) {
        return equalsSequence(this, object);
    }

    /**
     * Compares only the frame arrays, pairwise with Frame.deepEquals; names, groups and playback
     * state are ignored.
     */
    public static boolean framesEqual(final AnimationSequence sequence1, final AnimationSequence sequence2) {
        if (sequence1.frames.length != sequence2.frames.length) {
            return false;
        }

        for (int i = 0; i < sequence1.frames.length; i++) {
            if (!Frame.deepEquals(sequence1.frames[i], sequence2.frames[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Unlike framesEqual, this also requires equal groups and compares frames with Frame.equals;
     * name, loopCount and frameIndex still take no part.
     */
    private static boolean equalsSequence(final AnimationSequence sequence1, final Object object) {
        if (object instanceof AnimationSequence) {
            final AnimationSequence sequence2 = (AnimationSequence) object;

            if (sequence1.groups.length != sequence2.groups.length) {
                return false;
            }

            if (sequence1.frames.length != sequence2.frames.length) {
                return false;
            }

            for (int i = 0; i < sequence1.groups.length; i++) {
                if (!sequence1.groups[i].equals(sequence2.groups[i])) {
                    return false;
                }
            }

            for (int i = 0; i < sequence1.frames.length; i++) {
                if (!sequence1.frames[i].equals(sequence2.frames[i])) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }
}
