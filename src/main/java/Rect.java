/**
 * 矩形类，仅竖向或横向
 *
 */
public final class Rect
{

	/**
	 * Fields are public and mutable, so a Rect already added to a Frame's box list can still
	 * change and so alter that frame's equality.
	 */
	public int x;	// 起始坐标
	public int y;

	public int width;	// 宽度
	public int height;

	public Rect (int x, int y, int width, int height, Object name)	// 矩形类构造，存入数据
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Two rectangles are equal only when position and size all match.
	 */
	public final boolean equals (Object obj)	// 重写判断对象函数
	{
		if (!(obj instanceof Rect)) return false;
		Rect rect = (Rect)obj;
		if (this.x == rect.x && this.y == rect.y && this.width == rect.width && this.height == rect.height) return true;
		return false;
	}
}
