/*
 * Holds one animation frame: its id, offset, duration, an opaque tag, a shared array of tile maps
 * and two growable lists of rectangles for collision and attack boxes. Boxes are appended after
 * construction through the add methods, so a frame is filled in two steps. Equality is by value:
 * equals compares the scalar fields, both box lists element by element in order, and the tile map
 * arrays, while the static deepEquals does the same but leaves the tile maps out.
 */
import java.util.Vector;

/**
 * 桢
 *
 */
public final class Frame
{

	public final short id;  // 桢id
	public final int offsetX; // X 偏移
	public final int offsetY; // Y 偏移
	/**
	 * Not final, unlike the other header fields, so it can be changed after construction; both
	 * equality checks compare it.
	 */
	public long duration;   // 桢属性duration

	/**
	 * getPart indexes this array by the frame id, so id must be a valid index into it.
	 */
	private TileMap[] parts;
	/**
	 * Holds Rect objects in insertion order, and that order matters for equality.
	 */
	private Vector collisionBoxes;

	private Vector attackBoxes;
	public Object tag;

	public Frame(short id, int offsetX, int offsetY, long duration, Object tag, TileMap[] parts)
	{
		this.id = id;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.duration = duration;
		this.tag = tag;
		this.parts = parts;
		this.collisionBoxes = new Vector();
		this.attackBoxes = new Vector();
	}

	public final TileMap getPart()
	{
		return this.parts[this.id];
	}

	public final void addCollisionBox(Rect rect)
	{
		this.collisionBoxes.addElement(rect);
	}

	public final void addAttackBox(Rect rect)
	{
		this.attackBoxes.addElement(rect);
	}

	public final boolean equals(Object obj)
	{
		return deepEqualsObject(this, obj);
	}

	public static boolean deepEquals(Frame a, Frame b)
	{
		// Sizes are checked first so the loops can index both lists with the same j; neither the
		// tag nor the tile maps are compared here.
		if (a.id == b.id && a.offsetX == b.offsetX && a.offsetY == b.offsetY && a.duration == b.duration && a.collisionBoxes.size() == b.collisionBoxes.size() && a.attackBoxes.size() == b.attackBoxes.size())
		{
			int i = a.collisionBoxes.size();
			int j;
			for (j = 0; j < i; j++)
			{
				if (!a.collisionBoxes.elementAt(j).equals(b.collisionBoxes.elementAt(j))) return false;
			}
			i = a.attackBoxes.size();
			for (j = 0; j < i; j++)
			{
				if (!a.attackBoxes.elementAt(j).equals(b.attackBoxes.elementAt(j))) return false;
			}
			return true;
		}
		return false;
	}

	private static boolean deepEqualsObject(Frame a, Object obj)
	{
		if (!(obj instanceof Frame)) return false;
		Frame b = (Frame) obj;
		// Unlike deepEquals, this also requires the tile map arrays to match in length and element
		// by element; the tag is ignored in both.
		if (a.id == b.id && a.offsetX == b.offsetX && a.offsetY == b.offsetY && a.duration == b.duration && a.collisionBoxes.size() == b.collisionBoxes.size() && a.attackBoxes.size() == b.attackBoxes.size() && a.parts.length == b.parts.length)
		{
			int i = a.collisionBoxes.size();
			int j;
			for (j = 0; j < i; j++)
			{
				if (!a.collisionBoxes.elementAt(j).equals(b.collisionBoxes.elementAt(j))) return false;
			}
			i = a.attackBoxes.size();
			for (j = 0; j < i; j++)
			{
				if (!a.attackBoxes.elementAt(j).equals(b.attackBoxes.elementAt(j))) return false;
			}
			for (j = 0; j < a.parts.length; j++)
			{
				if (!a.parts[j].equals(b.parts[j])) return false;
			}
			return true;
		}
		return false;
	}
}
