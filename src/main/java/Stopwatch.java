/**
 * 表示计时器。
 */
public final class Stopwatch
{
	/** 获取持续的时间长度（毫秒）。 */
	public long durationMillis;

	/** 为 true 时计时处于停止状态，剩余时间保持不变。 */
	public boolean paused;

	/** 计时的起点（毫秒），继续计时时会顺延停止的时长。 */
	private long startMillis;

	/** 计时停止的时刻（毫秒）。 */
	private long pauseMillis;

	/**
	 * 构造方法。
	 */
	public Stopwatch(long durationMillis)
	{
		this.durationMillis = durationMillis;

		reset();
	}

	/**
	 * 重置计时，并使其处于停止状态。
	 */
	public final void reset()
	{
		paused = true;

		pauseMillis = System.currentTimeMillis();
		startMillis = pauseMillis;
	}

	/**
	 * 获取剩余的时间（毫秒）。
	 */
	public final long remainingMillis()
	{
		long currentTime = System.currentTimeMillis();
		// While paused is true this stays at durationMillis. Once resume() clears it, the value
		// falls with the clock and is clamped at zero. E.g. 5000, reset at 1000, resumed at 3000:
		// 4000 left at time 4000.
		long remainingTime = startMillis
				+ durationMillis - currentTime
				+ (paused ? (currentTime - pauseMillis) : 0L);

		return remainingTime > 0L ? remainingTime : 0L;
	}

	/**
	 * 从停止状态开始（继续）计时。
	 */
	public final void resume()
	{
		if (paused)
		{
			paused = false;
			
			startMillis += System.currentTimeMillis() - pauseMillis;
		}
	}
}
