/*
 * Holds the position, direction and frame-cycle state of a sprite. state doubles as direction, 0
 * up, 1 right, 2 down, 3 left: move shifts posX or posY by stepX or stepY unless the matching lock
 * flag is set. frames is a cycle of frame numbers walked by advanceFrame and read by currentFrame,
 * and draw picks a cell from the current frame and the state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public byte kind;
    public int speed;
    public int anchorX;
    public int baseX;
    public int anchorY;
    public int baseY;
    public byte state;
    public int posX;
    public int posY;
    public int prevX;
    public int prevY;
    public int offsetX;
    public int offsetY;
    public int prevOffsetX;
    public int prevOffsetY;
    public byte stepX;
    public byte stepY;
    public int width;
    public int height;
    /**
     * A byte, so only the first 127 entries of frames are reachable.
     */
    public byte frameIndex;
    public byte[] frames;
    public int frameStride;
    public boolean visible;
    public boolean active;
    /**
     * 是否阻止向上移动
     */
    public boolean lockUp;
    /**
     * 是否阻止向左移动
     */
    public boolean lockLeft;
    /**
     * 是否阻止向下移动
     */
    public boolean lockDown;
    /**
     * 是否阻止向右移动
     */
    public boolean lockRight;
    public int tickRate;
    public byte tickCount;

    /**
     * Also sets baseX to the same value.
     */
    public final void setAnchorX(final int anchorX) {
        this.anchorX = anchorX;
        this.baseX = anchorX;
    }

    public final void setAnchorY(final int anchorY) {
        this.anchorY = anchorY;
        this.baseY = anchorY;
    }

    /**
     * Ignores the current state and any value outside 0 to 3; a real change restarts the cycle at
     * index 0.
     */
    public final void setState(final byte state) {
        if (this.state == state) {
            return;
        }

        if (state < 4 && state >= 0) {
            this.state = state;
            this.frameIndex = 0;
        }
    }

    public final void move() {
        switch (this.state) {
            case 0:
                if (!this.lockUp) {
                    this.posY -= this.stepY;
                }

                return;
            case 1:
                if (!this.lockRight) {
                    this.posX += this.stepX;
                }

                return;
            case 2:
                if (!this.lockDown) {
                    this.posY += this.stepY;
                }
                return;
            case 3:
                if (!this.lockLeft) {
                    this.posX -= this.stepX;
                }
                return;
        }
    }

    /**
     * Unlike setState, no range check and no frame reset: the cast keeps the low byte, and an
     * unknown state makes move do nothing.
     */
    public final void changeState(final int state) {
        this.state = (byte) state;
        this.move();
    }

    public final byte currentFrame() {
        return this.frames[this.frameIndex];
    }

    /**
     * frameIndex is kept, so a shorter array must still cover it before currentFrame runs;
     * advanceFrame wraps an out-of-range index to 0.
     */
    public final void setFrames(final byte[] frames) {
        this.frames = frames;
    }

    public final void advanceFrame() {
        if (++this.frameIndex >= this.frames.length) {
            this.frameIndex = 0;
        }

    }

    public final void draw(final Graphics graphics, final Image image) {
        // State 2, frameStride 3 and current frame 2 give cell 1 + 2 + 6 = 9; currentFrame runs
        // even for hidden sprites.
        final int cell = 1 + this.currentFrame() + this.state * this.frameStride;

        if (this.visible) {
            Draw.drawFrame(graphics, image, this.posX, this.posY, this.width, this.height, this.frameStride, cell, true);
        }
    }

    public Sprite(int x, int y, int width, int height, final int state, final int kind) {
        // frameStride stays 0 until set, so until then the drawn cell does not depend on state.
        this.frames = new byte[]{1, 2, 1, 0};
        this.kind = (byte) kind;
        this.speed = 1;
        this.lockUp = false;
        this.lockLeft = false;
        this.lockDown = false;
        this.lockRight = false;
        this.active = true;
        this.posX = x;
        this.posY = y;
        this.offsetX = 0;
        this.offsetY = 0;
        this.prevX = x;
        this.prevY = y;
        // Each move shifts 4 units on the active axis.
        this.stepX = 4;
        this.stepY = 4;
        this.prevOffsetX = this.offsetX;
        this.prevOffsetY = this.offsetY;
        this.state = (byte) state;
        this.frameIndex = 0;
        this.visible = true;
        this.width = width;
        this.height = height;
        this.tickCount = 0;
        this.tickRate = 0;
    }
}
