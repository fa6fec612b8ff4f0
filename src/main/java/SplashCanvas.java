/*
 * Full-screen canvas for an exit question followed by a more-games page. In state 1 one key
 * returns to screen 1 and another moves to state 2, where one key exits and the other opens a web
 * page and then exits. The constructor starts a thread that repaints about every 100 milliseconds,
 * and all state lives in static fields, so instances share it.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable
{

	/**
	 * Set to 1 by the constructor; the static block leaves it 0, a state in which paint draws only
	 * the black background and keys do nothing.
	 */
	private static byte state;
	private static Image logo;
	private static String[] exitTexts;
	private static String[] moreGamesTexts;
	public static int screenWidth;
	public static int screenHeight;

	public SplashCanvas(int screenWidth, int screenHeight)
	{
		setFullScreenMode(true);       // 全屏
		SplashCanvas.screenWidth = screenWidth;
		SplashCanvas.screenHeight = screenHeight;
		state = 1;
		try
		{
			// If loading fails, the error is printed and construction goes on with logo left as it
			// was.
			logo = Image.createImage("/xjoy.png");       // 加载程序LOGO
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The repaint thread is started last, after the fields that paint reads have been set.
		new Thread(this).start();
	}

	public final void keyPressed(int key)
	{
		switch (state)
		{
		case 1:
			switch (key)
			{
			case -7:
				Main.changeScreen(1, 2000);
				Main.setScreen(1);
				System.out.println("设置为菜单界面");
				break;
			case -6:
				state = 2;
				System.out.println("设置为二次界面");
				break;
			}
			break;
		case 2:
			switch (key)
			{
			case -7:
				System.out.println("直接关闭游戏,不进入网站");
				Main.exit();
				break;
			case -6:
				System.out.println("退出游戏并进入网站");
				try
				{
					// The game exits right after this request whether or not it succeeds, since
					// the exception is only printed.
					Main.instance.platformRequest("http://portal.games.example/gamecms/go/jpgd");
				}
				catch (ConnectionNotFoundException e)
				{
					e.printStackTrace();
				}
				Main.exit();
				break;
			}
			break;
		}
	}

	public final void paint(Graphics graphics)
	{
		graphics.setColor(16777215);
		graphics.fillRect(0,0,screenWidth,screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		Font font = Font.getDefaultFont();
		graphics.setFont(font);
		switch (state)
		{
		case 1:

			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(16777215);
			// The question is centred half a font height below the middle; the two answers sit in
			// the bottom corners, the second placed by subtracting its width from the screen
			// width.
			graphics.drawString(exitTexts[0], screenWidth >> 1, (font.getHeight() >> 1) + (screenHeight >> 1), (Graphics.HCENTER | Graphics.BOTTOM));
			graphics.drawString(exitTexts[1], 0, screenHeight - font.getHeight(), (Graphics.LEFT | Graphics.TOP));
			graphics.drawString(exitTexts[2], screenWidth - font.stringWidth(exitTexts[2]), screenHeight - font.getHeight(), (Graphics.LEFT | Graphics.TOP));
			break;
		case 2:

			graphics.setClip(0,0,screenWidth,screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(logo,screenWidth >> 1,screenHeight >> 1,Graphics.HCENTER | Graphics.VCENTER);
			graphics.setColor(16777215);
			// Subtraction binds tighter than the shift, so x is (screenWidth - textWidth) / 2: on
			// a 240 wide screen a 96 pixel line starts at 72. The lines are 20 pixels apart,
			// starting a quarter of the way down.
			graphics.drawString(moreGamesTexts[0],screenWidth - font.stringWidth(moreGamesTexts[0]) >> 1,screenHeight / 4,(Graphics.LEFT | Graphics.TOP));
			graphics.drawString(moreGamesTexts[1],screenWidth - font.stringWidth(moreGamesTexts[1]) >> 1,(screenHeight / 4) + 20,(Graphics.LEFT | Graphics.TOP));
			graphics.drawString(moreGamesTexts[2],screenWidth - font.stringWidth(moreGamesTexts[2]) >> 1,(screenHeight / 4) + 40,(Graphics.LEFT | Graphics.TOP));
			graphics.drawString(moreGamesTexts[3],0,screenHeight - font.getHeight(),(Graphics.LEFT | Graphics.TOP));
			graphics.drawString(moreGamesTexts[4],screenWidth - font.stringWidth(moreGamesTexts[4]),screenHeight - font.getHeight(),(Graphics.LEFT | Graphics.TOP));
			break;
		}
	}

	public final void run()
	{
		while (true)
		{
			long time = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			// Sleeps for the rest of a 100 millisecond frame: a paint taking 30 ms is followed by
			// 70 ms of sleep, and one over 100 ms gets none.
			if ((time = System.currentTimeMillis() - time) <= 100)
			{
				try
				{
					Thread.sleep(100 - time);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Defaults for a 240 by 320 screen, kept until the constructor overwrites the size.
	 */
	static
	{
		state = 0;
		screenWidth = 240;
		screenHeight = 320;
		logo = null;
		exitTexts = new String[] {"确定要退出游戏？", "是", "否"};
		moreGamesTexts = new String[] {"更多精彩游戏", "尽在游戏频道", "wap.games.example", "确认", "退出"};
	}
}
