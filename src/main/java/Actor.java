import javax.microedition.lcdui.Graphics;

/**
 * Anything placed in a scene: battle actors, animation cursors, shots and ground items. The session
 * keeps the actors of a scene, draws them with paint and tests their boxes.
 */
public class Actor {
	public short posX;
	public short posY;
	/** 朝向：0 下，1 上，2 左，3 右，4-7 斜向 */
	public byte facing;
	/** 1 战斗单位，8 地面物品，9 飞行的子弹 */
	public byte type;
	public short id;
	public LevelCursor cursor;
	public boolean active = true;
	public boolean visible = true;
	public boolean hittable = true;

	public void setPosition(int posX, int posY) {
		this.posX = (short) posX;
		this.posY = (short) posY;
	}

	/**
	 * Kind 1 is the movement box, 2 the box others hit, 3 the attack box. An actor without boxes
	 * has none of them.
	 */
	public short[] getActionRect(int kind) {
		return null;
	}

	public void paint(Graphics g) {
	}
}
