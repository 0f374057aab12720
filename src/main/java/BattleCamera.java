import javax.microedition.lcdui.Graphics;

/**
 * Shots in flight. A shot is an actor of the scene (type 9): it flies along its angle at its ammo
 * row's speed, strikes the first active battle actor of another camp whose hit box it enters
 * (through applyHit), then plays its ammo row's hit effect and leaves; a shot that flies past its
 * range leaves at once.
 */
public final class BattleCamera extends Actor {
	private final int damage;
	private final byte camp;
	private final int knockback;
	private final int range;
	private final int speed;
	private final short startX;
	private final short startY;
	private final String effectName;
	private long fixedX;
	private long fixedY;
	private final long[] unitStep;
	private int travelled;
	private boolean striking;

	private BattleCamera(int type, int damage, int camp, int knockback, int range, int x, int y, int angle) {
		short row = GameData.indexOfShort(GameData.ammoTypes, type);
		this.type = 9;
		this.damage = damage;
		this.camp = (byte) camp;
		this.knockback = knockback;
		this.range = range;
		this.speed = GameData.ammoSpeeds[row];
		this.effectName = GameData.ammoEffectNames[row];
		this.startX = (short) x;
		this.startY = (short) y;
		this.fixedX = (long) x << 16;
		this.fixedY = (long) y << 16;
		// 单位步长放大 1024 倍，以免逐帧取整偏离角度
		this.unitStep = AnimationLoader.getFrameBits(angle, 1024);
		this.cursor = AnimationLoader.load(null, "/battle/" + GameData.ammoImageNames[row], 1, false);
		this.cursor.setIndex(AnimationLoader.toDirection(angle, true));
		setPosition(x, y);
	}

	/**
	 * Fires a shot of ammo row type from (x, y) along angle; it hurts the battle actors of other
	 * camps by damage and pushes them back by knockback.
	 */
	public static void fireShot(int type, int damage, int camp, int knockback, int range, int x, int y, int angle,
			BattleActor source, Actor target) {
		GameManager.session.register(new BattleCamera(type, damage, camp, knockback, range, x, y, angle));
	}

	/**
	 * The point of the box a shot leaves from: the middle of the side the facing looks at, or
	 * the corner for a diagonal facing.
	 */
	public static short[] getAimPoint(int facing, short[] box) {
		int x = box[0] + box[2] / 2;
		int y = box[1] + box[3] / 2;
		if (facing == 0 || facing == 4 || facing == 7) {
			y = box[1] + box[3];
		} else if (facing == 1 || facing == 5 || facing == 6) {
			y = box[1];
		}
		if (facing == 2 || facing == 4 || facing == 6) {
			x = box[0];
		} else if (facing == 3 || facing == 5 || facing == 7) {
			x = box[0] + box[2];
		}
		return new short[]{(short) x, (short) y};
	}

	/**
	 * Moves every shot of the scene one frame.
	 */
	public static void refresh() {
		Actor[] actors = GameManager.session.actors;
		for (int i = 0; actors != null && i < actors.length; i++) {
			if (actors[i] instanceof BattleCamera) {
				((BattleCamera) actors[i]).step();
			}
		}
	}

	/**
	 * True while a shot is still flying toward its target.
	 */
	public static boolean isAtTarget() {
		Actor[] actors = GameManager.session.actors;
		for (int i = 0; actors != null && i < actors.length; i++) {
			if (actors[i] instanceof BattleCamera) {
				return true;
			}
		}
		return false;
	}

	private void step() {
		if (striking) {
			if (cursor.getRow() >= cursor.getRowLength() - 1) {
				GameManager.session.spawnActive(this);
			} else {
				cursor.advance(false);
			}
			return;
		}
		fixedX += unitStep[0] * speed / 1024;
		fixedY += unitStep[1] * speed / 1024;
		travelled += speed;
		setPosition(LongBits.toInt(fixedX), LongBits.toInt(fixedY));
		cursor.setPosition(posX, posY);
		cursor.advance(true);
		Actor[] actors = GameManager.session.actors;
		for (int i = 0; i < actors.length; i++) {
			Actor other = actors[i];
			if (other != null && other.type == 1 && other.active && ((BattleActor) other).camp != camp) {
				short[] box = other.getActionRect(2);
				if (box != null && AnimationLoader.isInside(posX, posY, box)) {
					((BattleActor) other).applyHit(damage, startX, startY, knockback, 0, new short[]{posX, posY, 0, 0});
					strike();
					return;
				}
			}
		}
		if (travelled >= range) {
			GameManager.session.spawnActive(this);
		}
	}

	private void strike() {
		if (effectName == null) {
			GameManager.session.spawnActive(this);
			return;
		}
		striking = true;
		cursor = AnimationLoader.load(null, "/battle/" + effectName, 1, false);
		cursor.setPosition(posX, posY);
		cursor.setRow(0);
	}

	public final void paint(Graphics g) {
		cursor.paint(g);
	}
}
