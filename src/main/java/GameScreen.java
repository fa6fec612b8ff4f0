/*
 * Runs an intro screen in three stages drawn from one animation file: stage 0 plays the star
 * sequence, stage 1 shows the music sequence and waits for a key, and stage 2 plays the slot
 * sequence. load must succeed before draw or the update hooks run, since it fills the sequences
 * and the shared static images array. Stage changes go through nextStage, beginStage and onKey,
 * and leaving stage 2 hands control to screen 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends LoadingScreen
{

	private AnimationSequence starSequence;
	private AnimationSequence musicSequence;
	private AnimationSequence slotSequence;
	private DisplayInfo screenInfo = DisplayInfo.getInstance();
	private int stage = 0;
	/**
	 * Static, so it is shared by all instances and replaced each time load runs; every sequence
	 * draws from it.
	 */
	public static Image[] images = null;

	public GameScreen()
	{
	}

	public final int getId()
	{
		return 1;
	}

	public final boolean load()
	{
		try
		{
			Animation animation = Animation.load("/xjoy.ant");
			this.starSequence = animation.getSequence("星级");
			this.musicSequence = animation.getSequence("音乐");
			this.slotSequence = animation.getSequence("老虎机");
			// The music sequence gets no listener here, so stage 1 advances only through onKey.
			this.starSequence.listener = this;
			this.slotSequence.listener = this;
			ResourcePack pack = new ResourcePack("/xjoy.bin");
			images = new Image[pack.getCount()]; // 加载图片数组
			for (int i = 0; i < images.length; i++)
			{
				byte[] data = ResourcePack.loadEntry("/xjoy.bin", i).data;
				images[i] = Image.createImage(data, 0, data.length);
			}
			return true;
		}
		catch (Throwable e)
		{
			// Any failure, including running out of memory while decoding images, makes load
			// report false; a collection is requested so partly loaded data can be reclaimed.
			System.gc();
			return false;
		}
	}

	public final void onUpdate()
	{
		this.starSequence.start();
	}

	public final void draw(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, screenInfo.width, screenInfo.height);
		switch (stage)
		{
		case 0:
			starSequence.draw(g, images, 0, 0, 0, 0, screenInfo.width, screenInfo.height, null);
			break;
		case 1:
			musicSequence.draw(g, images, 0, 0, 0, 0, screenInfo.width, screenInfo.height, null);
			break;
		case 2:
			slotSequence.draw(g, images, 0, 0, 0, 0, screenInfo.width, screenInfo.height, null);
			break;
		}
	}

	/**
	 * Overrides the base progress bar with a plain black fill, so this screen shows no loading
	 * progress.
	 */
	public final void drawProgress(Graphics g, int progress, int total)
	{
		g.setColor(0);
		g.fillRect(0, 0, screenInfo.width, screenInfo.height);
	}

	public final void onRepaint()
	{
		// Stage 1 gets no update call, so only the star and slot sequences are stepped on each
		// repaint.
		switch (stage)
		{
		case 0:
			starSequence.update();
			break;
		case 2:
			slotSequence.update();
			break;
		}
		screenInfo.repaint();
	}

	public final void onKey(int keyCode)
	{
		// A zero key code is ignored, and in stages 0 and 2 every key is ignored.
		if (keyCode == 0) return;
		switch (stage)
		{
		case 1:
			switch (keyCode)
			{
			// Either choice moves to stage 2 and starts the slot animation; only this one starts
			// the music.
			case 131072:
				System.out.println("播放音乐");
				MusicPlayer.setMusicPath("/xjoy.mid");  // 播放音乐
				MusicPlayer.setLoopCount(1);    // 重复次数
				MusicPlayer.setMuted(false);    // 无静音
				stage = 2;  // 跳转至二级界面
				slotSequence.start(); // 开始老虎机动画
				break;
			case 262144:
				System.out.println("关闭音乐");
				MusicPlayer.setMuted(true); // 设置静音
				stage = 2;
				slotSequence.start();
				break;
			default:
				break;
			}
			break;
		}
	}

	public final void onShow()
	{
		screenInfo.resume();
	}

	public final void onHide()
	{
		screenInfo.pause();
	}

	public final void nextStage()   // 进行下一步
	{
		// From stage 2 this leaves for screen 1; from 0 it goes on to the music question, stage 1,
		// which waits for the player's key in onKey.
		if (stage == 2)
		{
			Main.changeScreen(1, 2000);
			Main.setScreen(1);
			return;
		}
		beginStage();
	}

	public final void beginStage()
	{
		// Only stage 0 moves on; in any other stage a call does nothing.
		switch (stage)
		{
		case 0:
			stage = 1; // 进行到下一步
			break;
		}
	}
}
