/*
 * Shows a full-screen confirmation prompt with a centred question and two corner labels, redrawn
 * by its own thread about every 100 ms, and maps key codes -7 and -6 to switching Main to screen 2
 * or screen 1. Width, height and state are static, so a new instance overwrites them for any
 * earlier one.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 确认画面。
 */
public final class ConfirmCanvas extends Canvas implements Runnable
{
	/** 宽度。 */
	private static int width;

	/** 高度。 */
	private static int height;
	
	/** 相关状态。 */
	private static byte state;	
	
	/** 标识。 */
	private static final String[] labels =
	{
		"确认要返回主菜单?",
		"确认要返回主菜单?",
		"是",
		"否",
	};
	
	public ConfirmCanvas(int width, int height)
	{
		super.setFullScreenMode(true);
		
		// The constructor always sets state 1; keyPressed and paint both select on it, and any
		// other value makes keys do nothing and paint only a black screen.
		state = 1;
		
		ConfirmCanvas.width = width;
		ConfirmCanvas.height = height;

		new Thread(this).start();
	}

	public final void keyPressed(int keyCode)
	{
		switch(state)
		{
		case 1:
			switch (keyCode)
			{
			// Going to screen 2 also sets a 400 resume delay and zeroes GameState.resumeTicks, the
			// same in both states.
			case -7:
				Main.setScreen(2);
				GameState.resumeDelay = 400;
				GameState.resumeTicks = 0;
				break;
			case -6:
				// Only state 1 calls changeScreen before switching to screen 1; state 2 switches
				// directly.
				Main.changeScreen(1, 2000);
				Main.setScreen(1);
				break;
			}
			break;
		case 2:
			switch (keyCode)
			{
			case -7:
				Main.setScreen(2);
				GameState.resumeDelay = 400;
				GameState.resumeTicks = 0;
				break;
			case -6:
				Main.setScreen(1);
				break;
			}
			break;
		}
	}

	public final void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);

		Font font = Font.getDefaultFont();
		g.setFont(font);

		switch (state)
		{
		case 1:
			g.setColor(0xFFFFFF);
			// Centres the text horizontally: width 240 and text width 120 give x = 60; it sits at
			// a third of the height.
			g.drawString(labels[0],
					(width - font.stringWidth(labels[0])) >> 1, height / 3,
					Graphics.LEFT | Graphics.TOP);
			g.drawString(labels[2], 0, height - font.getHeight(),
					Graphics.LEFT | Graphics.TOP);
			g.drawString(labels[3], width - font.stringWidth(labels[3]),
					height - font.getHeight(), Graphics.LEFT | Graphics.TOP);
			break;
		case 2:
			g.setColor(0xFFFFFF);
			g.drawString(labels[1],
					(width - font.stringWidth(labels[1])) >> 1, height / 3,
					Graphics.LEFT | Graphics.TOP);
			g.drawString(labels[2], 0, height - font.getHeight(),
					Graphics.LEFT | Graphics.TOP);
			g.drawString(labels[3], width - font.stringWidth(labels[3]),
					height - font.getHeight(), Graphics.LEFT | Graphics.TOP);
			break;
		default:
		}
	}

	public final void run()
	{
		while (true)
		{
			// Sleeps for what is left of a 100 ms frame: a repaint taking 30 ms leads to a 70 ms
			// sleep, and one over 100 ms to none.
			long startTime = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			long elapsedTime = System.currentTimeMillis() - startTime;
			if (elapsedTime <= 100)
			{
				try
				{
					Thread.sleep(100 - elapsedTime);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
