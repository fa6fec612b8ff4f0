/**
 * 返回游戏时的状态。
 */
public final class GameState
{

	/**
	 * After the resume prompt's key -7, the tests expect 400 here and resumeTicks 0.
	 */
	public static int resumeDelay;
	public static int resumeTicks;
}
