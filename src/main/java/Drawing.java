import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 按动画数据的变换方式绘制图像区域。
 */
public final class Drawing
{

	private Drawing()
	{
	}

	/**
	 * The transform is the animation data's code, as TileMap.drawClipped crops for it; any other
	 * code draws untransformed.
	 */
	public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int srcW, int srcH, int transform, int dstX, int dstY, int anchor)
	{
		int spriteTransform;
		switch (transform)
		{
		case 1:
		case 10:
			spriteTransform = Sprite.TRANS_MIRROR;	// 左右镜像
			break;
		case 2:
		case 9:
			spriteTransform = Sprite.TRANS_MIRROR_ROT180;	// 上下镜像
			break;
		case 3:
		case 8:
			spriteTransform = Sprite.TRANS_ROT180;
			break;
		case 4:
			spriteTransform = Sprite.TRANS_ROT90;
			break;
		case 16:
			spriteTransform = Sprite.TRANS_ROT270;
			break;
		case 5:
		case 18:
			spriteTransform = Sprite.TRANS_MIRROR_ROT270;	// x 与 y 互换
			break;
		case 6:
		case 17:
			spriteTransform = Sprite.TRANS_MIRROR_ROT90;
			break;
		default:
			spriteTransform = Sprite.TRANS_NONE;
			break;
		}
		g.drawRegion(image, srcX, srcY, srcW, srcH, spriteTransform, dstX, dstY, anchor);
	}
}
