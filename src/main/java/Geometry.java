/**
 * Tests whether two integer ranges overlap, touching ends included: overlaps(0, 5, 5, 3) returns
 * true.
 */
public final class Geometry
{

	private Geometry ()
	{
	}

	/**
	 * 判断两段区间是否相交
	 */
	public static boolean overlaps (int start1, int length1, int start2, int length2)
	{
		if (start1 <= start2)	// 如果start1首部小于start2首部
		{
			if (start2 <= start1 + length1) return true;
		}
		else if (start1 <= start2 + length2) return true;
		return false;
	}
}
