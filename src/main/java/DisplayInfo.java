/*
 * A singleton full-screen canvas runs one LoadingScreen at a time through a loading phase and a
 * running phase. setScreen resets the timing and flags. resume starts a thread whose run loop
 * calls tick about every 100 ms. tick keeps calling load until it returns true and the minimum
 * time has passed, then calls onUpdate once and afterwards hands each tick to onRepaint.
 * setScreen, tick and paint are synchronized on the canvas, so a screen change cannot land in the
 * middle of a tick or a paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏画布：全屏显示当前画面，先加载，再循环刷新。
 */
public final class DisplayInfo extends Canvas implements Runnable
{

	/**
	 * Created on the first getInstance call and kept for the rest of the run.
	 */
	private static DisplayInfo instance;

	public final int width;
	public final int height;
	public final int centerX;
	public final int centerY;

	/** 当前画面。 */
	private LoadingScreen screen;
	/** 加载至少持续的时间（毫秒）与开始的时刻。 */
	private int loadMillis;
	/**
	 * Set by setScreen; the minimum loading time and the progress bar both count from here.
	 */
	private long loadStart;
	private boolean loaded;
	/** 画面已开始，即 onUpdate 已调用。 */
	private boolean started;
	/** 循环的线程；为 null 时循环停止。 */
	private volatile Thread thread;

	private DisplayInfo()
	{
		// Full-screen mode comes before getWidth and getHeight, so the sizes cover the whole
		// display.
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		// Halved by a shift: a 176 x 220 screen gives a centre of 88, 110.
		centerX = width >> 1;
		centerY = height >> 1;
	}

	public static DisplayInfo getInstance()
	{
		if (instance == null)
		{
			instance = new DisplayInfo();
		}
		return instance;
	}

	/**
	 * The screen is loaded and shows its progress for at least millis, then it starts.
	 */
	public final synchronized void setScreen(LoadingScreen screen, int millis)
	{
		// The flags are cleared, so even a screen that was loaded before goes through load and the
		// minimum time again.
		this.screen = screen;
		loadMillis = millis;
		loadStart = System.currentTimeMillis();
		loaded = false;
		started = false;
	}

	public final void resume()
	{
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	public final void pause()
	{
		// run loops only while this field names its own thread, so clearing it ends the loop at
		// its next check, and a later resume starts a new thread.
		thread = null;
	}

	private synchronized void tick()
	{
		if (started)
		{
			screen.onRepaint();
			return;
		}
		// load() is tried again on each tick after false.
		if (!loaded)
		{
			loaded = screen.load();
		}
		// With millis 2000 and load true after 300 ms, onUpdate still waits until 2000 ms after
		// setScreen.
		if (loaded && System.currentTimeMillis() - loadStart >= loadMillis)
		{
			screen.onUpdate();
			started = true;
		}
		// Once started, tick returns before reaching here, so repaints are then up to onRepaint.
		repaint();
	}

	public final void run()
	{
		// About one tick every 100 ms, as the other canvases repaint.
		while (thread == Thread.currentThread())
		{
			long startTime = System.currentTimeMillis();
			tick();
			// Paints the requested frame before sleeping rather than leaving it queued.
			serviceRepaints();
			try
			{
				// Sleeps for what is left of 100 ms: a 30 ms tick sleeps 70 ms, and a tick over
				// 100 ms sleeps 0.
				Thread.sleep(Math.max(0, 100 - (System.currentTimeMillis() - startTime)));
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	protected final synchronized void paint(Graphics g)
	{
		if (started)
		{
			screen.draw(g);
		}
		else
		{
			// Elapsed time is capped at the total: after 2500 ms of a 2000 ms load, the bar gets
			// 2000 of 2000.
			screen.drawProgress(g, (int) Math.min(System.currentTimeMillis() - loadStart, loadMillis), loadMillis);
		}
	}

	protected final void keyPressed(int keyCode)
	{
		if (keyCode == KEY_POUND)
		{
			// Pound is handled whether or not the screen has started, and each press builds a new
			// SplashCanvas.
			Display.getDisplay(Main.instance).setCurrent(new SplashCanvas(width, height));
		}
		else if (started)
		{
			// Only codes -6 and -7 reach the screen as 131072 and 262144; every other key arrives
			// as 0.
			screen.onKey(keyCode == -6 ? 131072 : keyCode == -7 ? 262144 : 0);
		}
	}

	protected final void showNotify()
	{
		// A screen must already be set before the canvas is shown or hidden.
		screen.onShow();
	}

	protected final void hideNotify()
	{
		screen.onHide();
	}
}
