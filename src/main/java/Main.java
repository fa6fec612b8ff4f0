import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口。
 */
public final class Main extends MIDlet
{

	public static Main instance;

	protected final void startApp()
	{
		if (instance == null)
		{
			instance = this;
			changeScreen(1, 2000);
			setScreen(1);
		}
		else
		{
			// Resumed after pauseApp: ask before going back.
			DisplayInfo displayInfo = DisplayInfo.getInstance();
			Display.getDisplay(this).setCurrent(new ConfirmCanvas(displayInfo.width, displayInfo.height));
		}
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
	}

	/**
	 * Loads a new screen for the id, shown after at least millis. GameScreen, id 1, is the only
	 * one; a new instance starts over at stage 0.
	 */
	public static void changeScreen(int id, int millis)
	{
		DisplayInfo.getInstance().setScreen(new GameScreen(), millis);
	}

	/**
	 * Screens 1 and 2 both live on the DisplayInfo canvas. It is set only when another is shown:
	 * the emulator would hide the canvas again after showing it.
	 */
	public static void setScreen(int id)
	{
		Display display = Display.getDisplay(instance);
		if (display.getCurrent() != DisplayInfo.getInstance())
		{
			display.setCurrent(DisplayInfo.getInstance());
		}
	}

	public static void exit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
