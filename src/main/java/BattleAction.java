/**
 * A melee weapon. Fire raises it (action 3) and then strikes (action 4); the strike hits every
 * enemy its attack box meets. The swing holds on its strike rows 5 and 11 for the weapon's delay,
 * then reports done so the animation goes on.
 */
public final class BattleAction extends Entity {
	/** 当前一击已停留足够时间 */
	public boolean done;
	private final short holdTime;
	private long holdStart;

	public BattleAction(int itemId) {
		super(itemId);
		short row = GameData.indexOfShort(GameData.weaponTypes, this.type);
		this.holdTime = GameData.weaponDelays[row];
	}

	public final void fire() {
		if (actor.actionType == 3) {
			actor.setAction((byte) 4);
		} else if (actor.actionType != 4) {
			actor.setAction((byte) 3);
		}
	}

	public final void update() {
		if (actor != null && actor.actionType == 4) {
			actor.playAttack(damage, knockback);
			int row = actor.cursor.getRow();
			if (row == 5 || row == 11) {
				if (holdStart == 0) {
					holdStart = System.currentTimeMillis();
				}
				done = System.currentTimeMillis() - holdStart >= holdTime;
			} else {
				holdStart = 0;
				done = false;
			}
		}
	}
}
