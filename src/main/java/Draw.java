import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘制精灵图中的单元格。
 */
public final class Draw
{

	private Draw()
	{
	}

	/**
	 * Cells count from 1, columns cells to a row. The cell is drawn through a clip within the
	 * current one; with restoreClip the clip is put back afterwards.
	 */
	public static void drawFrame(Graphics g, Image image, int x, int y, int cellWidth, int cellHeight, int columns, int cell, boolean restoreClip)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x, y, cellWidth, cellHeight);
		g.drawImage(image, x - (cell - 1) % columns * cellWidth, y - (cell - 1) / columns * cellHeight, Graphics.LEFT | Graphics.TOP);
		if (restoreClip)
		{
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}
}
