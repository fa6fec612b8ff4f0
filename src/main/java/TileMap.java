/*
 * Draws a map built from frames that each place one cell, a rectangle cut from one of several
 * images, at an offset with a transform. A cell row holds image index, source x, source y, width
 * and height; a frame row holds cell index, x, y and transform. The constructor derives the
 * bounding box of all frames once; paint tests that box against the clip, then trims each frame to
 * the clip and maps the trimmed margins back into source coordinates before calling
 * Drawing.drawRegion.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 瓦片地图(Tile-Map)。
 */
public final class TileMap
{
	/**
	 * 水平边界的最小值。
	 */
	public final int minX;

	/**
	 * 垂直边界的最小值。
	 */
	public final int minY;

	/**
	 * 宽度。
	 */
	public final int width;

	/**
	 * 高度。
	 */
	public final int height;

	/**
	 * 单元格。
	 */
	private final int[][] cells;

	/**
	 * 帧。
	 */
	private final int[][] frames;
	
	/**
	 * 构造方法。
	 */
	public TileMap(int[][] cells, int[][] frames)
	{		
		this.cells = cells;
		this.frames = frames;
		
		// With no frames the bounds stay zero and isVisible reports false, so nothing is drawn.
		if (frames.length > 0)
		{
			int minX = Integer.MAX_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int maxY = Integer.MIN_VALUE;
			
			for (int i = 0; i < frames.length; ++i)
			{
				int[] frame = frames[i];				
				// cells is indexed by frame[0], so every frame must name an existing cell or this
				// throws.
				int[] cell = cells[frame[0]];
				
				if (frame[1] < minX)
				{
					minX = frame[1];
				}
				
				if (frame[2] < minY)
				{
					minY = frame[2];
				}

				// Example: a frame at (5, -3) on a 16x8 cell reaches x 21 and y 5 without a swap,
				// but x 13 and y 13 with one.
				int frameMaxX;
				int frameMaxY;

				// 变换含 4 或 0x10 位时宽高互换:
				if ((frame[3] & 4) != 0 || (frame[3] & 0x10) != 0)
				{
					frameMaxX = frame[1] + cell[4];
					frameMaxY = frame[2] + cell[3];
				}
				else
				{
					frameMaxX = frame[1] + cell[3];
					frameMaxY = frame[2] + cell[4];
				}

				if (frameMaxX > maxX)
				{
					maxX = frameMaxX;
				}
				
				if (frameMaxY > maxY)
				{
					maxY = frameMaxY;
				}
			}
			
			this.minX = minX;			
			this.minY = minY;			
			// Width and height span from the smallest frame origin to the farthest frame edge, so
			// a single unswapped frame at (5, -3) with a 16x8 cell gives minX 5, minY -3, width
			// 16, height 8.
			this.width = maxX - minX;
			this.height = maxY - minY;
		}
		else
		{
			this.minX = 0;
			this.minY = 0;			
			this.width = 0;
			this.height = 0;
		}
	}

	/**
	 * 获取是否可见。
	 */
	private boolean isVisible(int x, int y, int clipX, int clipY, int clipWidth, int clipHeight)
	{
		if (frames.length > 0)
		{
			// The box is shifted by the draw position, so one test can reject the whole map before
			// any frame is examined.
			return Geometry.overlaps(x + this.minX, this.width, clipX, clipWidth) && Geometry.overlaps(y + this.minY, this.height, clipY, clipHeight);
		}

		return false;
	}

	/**
	 * 在指定位置画瓦片地图。
	 */
	public final void paint(Graphics g, Image[] images, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, Object tag, Sprite sprite)
	{
		TileMap.drawClipped(this, g, images, x, y, clipX, clipY, clipWidth, clipHeight, tag, sprite);
	}

	/**
	 * 获取该对象是否是同一对象的另一实例。
	 * 
	 * @param obj 要比较内容是否相同的另一对象。
	 * @return 两对象的内容相同则返回 true ，否则返回 false 。
	 */
	public final boolean equals(Object obj)
	{
		return TileMap.contentEquals(this, obj);
	}

	/**
	 * 在指定的裁切区域内，绘制瓦片地图。
	 * @param map 引用的瓦片地图。为类的方法提供支持。
	 * @param x 绘制瓦片地图的 X 坐标。
	 * @param y 绘制瓦片地图的 Y 坐标。
	 * @param clipX 裁切区域的 X 坐标。
	 * @param clipY 裁切区域的 Y 坐标。
	 * @param clipWidth 裁切区域的宽度。
	 * @param clipHeight 裁切区域的高度。
	 * @param sprite 为 null 时才直接绘制各帧。
	 */
	private static void drawClipped(TileMap map, Graphics g, Image[] images, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, Object tag, Sprite sprite)
	{
		if (map.isVisible(x, y, clipX, clipY, clipWidth, clipHeight))
		{
			// 瓦片地图的帧:
			int[] mapFrame;
			// 构成瓦片地图的帧的单元格:
			int[] mapFrameCell;
			// 单元格的宽度与高度:
			int frameW, frameH;
			// 帧的变换方式:
			int transform;
			// 帧的宽度与高度:
			int mapFrameWidth, mapFrameHeight;
			// 帧的绘制坐标:
			int mapFrameX, mapFrameY;
			int srcX, srcY, srcW, srcH, dstX, dstY;

			// 裁切区域的右下坐标:
			int clipRight = clipX + clipWidth;
			int clipBottom = clipY + clipHeight;
			// 在每遍历一次循环时，要绘制的帧的右下坐标:
			int bitmapRight, bitmapBottom;
			// 要绘制的帧超出裁切区域左上与右下的部分:
			int xIntersectI, xIntersectO;
			int yIntersectI, yIntersectO;

			for (int i = 0; i < map.frames.length; ++i)
			{
				mapFrame = map.frames[i];
				mapFrameCell = map.cells[mapFrame[0]];

				frameW = mapFrameCell[3];
				frameH = mapFrameCell[4];

				transform = mapFrame[3];

				mapFrameX = x + mapFrame[1];
				mapFrameY = y + mapFrame[2];

				// Screen width and height follow the same swap rule as the constructor, so this
				// per-frame test matches the bounding box.
				if ((transform & 4) != 0 || (transform & 0x10) != 0)
				{
					mapFrameWidth = frameH;
					mapFrameHeight = frameW;
				}
				else
				{
					mapFrameWidth = frameW;
					mapFrameHeight = frameH;
				}

				// 如果要绘制的帧的所有像素都超出了裁切区域, 则跳过:
				if (!Geometry.overlaps(mapFrameX, mapFrameWidth, clipX, clipWidth)
				|| !Geometry.overlaps(mapFrameY, mapFrameHeight, clipY, clipHeight))
				{
					continue;
				}

				srcX = mapFrameCell[1];
				srcY = mapFrameCell[2];

				bitmapRight = mapFrameX + mapFrameWidth;
				bitmapBottom = mapFrameY + mapFrameHeight;

				xIntersectI = (mapFrameX < clipX) ? (clipX - mapFrameX) : 0;
				yIntersectI = (mapFrameY < clipY) ? (clipY - mapFrameY) : 0;

				xIntersectO = (bitmapRight > clipRight) ? (bitmapRight - clipRight)
						: 0;
				yIntersectO = (bitmapBottom > clipBottom) ? (bitmapBottom - clipBottom)
						: 0;

				dstX = mapFrameX + xIntersectI;
				dstY = mapFrameY + yIntersectI;

				// 按变换方式换算源图像中的裁切区域:
				switch (transform)
				{
				// The transform decides which margin moves the source origin: for case 0 the
				// example above gives srcX + 10 and srcW 22. Cases adding an O margin take the
				// trim from the source's far edge; swapping cases let screen y margins trim the
				// source x range and screen x margins the source y range. Unlisted values act like
				// 0.
				case 0:
					srcX += xIntersectI;
					srcY += yIntersectI;
					srcW = frameW - xIntersectI - xIntersectO;
					srcH = frameH - yIntersectI - yIntersectO;
					break;
				case 1:
				case 10:
					srcX += xIntersectO;
					srcY += yIntersectI;
					srcW = frameW - xIntersectI - xIntersectO;
					srcH = frameH - yIntersectI - yIntersectO;
					break;
				case 2:
				case 9:
					srcX += xIntersectI;
					srcY += yIntersectO;
					srcW = frameW - xIntersectI - xIntersectO;
					srcH = frameH - yIntersectI - yIntersectO;
					break;
				case 3:
				case 8:
					srcX += xIntersectO;
					srcY += yIntersectO;
					srcW = frameW - xIntersectI - xIntersectO;
					srcH = frameH - yIntersectI - yIntersectO;
					break;
				case 4:
					srcX += yIntersectI;
					srcY += xIntersectO;
					srcW = frameW - yIntersectI - yIntersectO;
					srcH = frameH - xIntersectI - xIntersectO;
					break;
				case 5:
				case 18:
					srcX += yIntersectI;
					srcY += xIntersectI;
					srcW = frameW - yIntersectI - yIntersectO;
					srcH = frameH - xIntersectI - xIntersectO;
					break;
				case 6:
				case 17:
					srcX += yIntersectO;
					srcY += xIntersectO;
					srcW = frameW - yIntersectI - yIntersectO;
					srcH = frameH - xIntersectI - xIntersectO;
					break;
				case 16:
					srcX += yIntersectO;
					srcY += xIntersectI;
					srcW = frameW - yIntersectI - yIntersectO;
					srcH = frameH - xIntersectI - xIntersectO;
					break;
				default:
					srcX += xIntersectI;
					srcY += yIntersectI;
					srcW = frameW - xIntersectI - xIntersectO;
					srcH = frameH - yIntersectI - yIntersectO;
					break;
				}
				
				// With a non-null sprite the source region is computed, but nothing is drawn
				// here.
				if (sprite == null)
				{
					// The image is chosen by the cell's first value, and the clipped source region
					// is drawn at the trimmed destination with the frame's own transform.
					Drawing.drawRegion(g, images[mapFrameCell[0]], srcX, srcY, srcW, srcH, transform, dstX, dstY, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}
	
	/**
	 * 获取两个瓦片地图的内容是否相同。
	 * @param map 瓦片地图一。
	 * @param obj 瓦片地图二。
	 * @return 如果两个瓦片地图的内容相同则返回 true ，否则返回 false 。
	 */
	private static boolean contentEquals(TileMap map, Object obj)
	{		
		if (obj instanceof TileMap)
		{
			TileMap other = (TileMap)obj;

			// Bounds are compared first as a quick rejection; cells and frames are then compared
			// element by element, with rows of differing length treated as unequal.
			if (map.minX != other.minX
			|| map.minY != other.minY
			|| map.width != other.width
			|| map.height != other.height
			|| map.cells.length != other.cells.length
			|| map.frames.length != other.frames.length)
			{
				return false;
			}
			
			for (int i = 0; i < map.cells.length; ++i)
			{
				if (map.cells[i].length != other.cells[i].length)
				{
					return false;
				}
	
				for (int j = 0; j < map.cells[i].length; ++j)
				{
					if (map.cells[i][j] != other.cells[i][j])
					{
						return false;
					}
				}
			}
			
			for (int i = 0; i < map.frames.length; ++i)
			{
				if (map.frames[i].length != other.frames[i].length)
				{
					return false;
				}
	
				for (int j = 0; j < map.frames[i].length; ++j)
				{
					if (map.frames[i][j] != other.frames[i][j])
					{
						return false;
					}
				}
			}
			
			return true;
		}
		
		return false;
	}
}
