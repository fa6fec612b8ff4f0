/*
 * Base class for screens: every event hook defaults to doing nothing, and each subclass must
 * supply an id, a load step and a draw method. The default progress display draws a centred bar
 * three quarters of the screen wide, with a percentage label.
 */
import javax.microedition.lcdui.Graphics;

public abstract class LoadingScreen
{

	public void onKey(int keyCode)
	{
	}

	public void onShow()
	{
	}

	public void onHide()
	{
	}

	public void onUpdate()
	{
	}

	public void onRepaint()
	{
	}

	public abstract int getId();

	public abstract boolean load();

	public abstract void draw(Graphics g);

	public void drawProgress(Graphics g, int progress, int total)
	{
		drawBar(g, progress, total, DisplayInfo.getInstance());
	}

	/**
	 * total must be non-zero, since both the percentage and the fill length divide by it.
	 */
	private static final void drawBar(Graphics g, int progress, int total, DisplayInfo displayInfo)
	{
		// Width minus a quarter: with width 240 the bar is 180 pixels, and at progress 50 of 200
		// the label reads 25% and the fill is (180 - 2) * 50 / 200 = 44 pixels.
		int barWidth = displayInfo.width - (displayInfo.width >> 2);	// 设置进度条长度
		g.fillRect(0, 0, displayInfo.width, displayInfo.height);
		g.setColor(8421504);
		g.drawString(100 * progress / total + "%",  displayInfo.centerX + (barWidth >> 1), displayInfo.centerY + 3, Graphics.RIGHT | Graphics.TOP);
		g.fillRect(displayInfo.centerX - (barWidth >> 1) + 2,  displayInfo.centerY - 3, barWidth, 5);
		g.setColor(15658734);
		g.fillRect(displayInfo.centerX - (barWidth >> 1), displayInfo.centerY - 5, barWidth, 5);
		g.setColor(16744448);
		g.fillRect(displayInfo.centerX - ((barWidth >> 1) - 1), displayInfo.centerY - 4, (barWidth - 2) * progress / total, 3);
	}
}
