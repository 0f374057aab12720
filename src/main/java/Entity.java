/**
 * A weapon the hero owns. The item id names it; the item's weapon class (1 melee, 3 and 6
 * firearms) picks its row of the weapon table and the hero's equip action (code) and attack
 * action (code + 1).
 */
public abstract class Entity {
	/** 物品编号 */
	public short id;
	/** 武器类型：1 近战 */
	public byte type;
	/** 装备动作编号，攻击动作为 code + 1 */
	public byte code;
	public byte slot;
	/** 持有者 */
	public BattleActor actor;
	public short iconIndex;
	/** 伤害 */
	public short damage;
	/** 击退距离 */
	public short knockback;
	/** 射程 */
	public short range;
	/** 弹匣容量 */
	public short maxAmmo;
	/** 连射散布：{次数上限, 散布, ..., 其后散布} */
	public byte[] shotDelays;
	/** 装填时间（毫秒） */
	public short reloadTime;
	/** 3：沿朝向直射，不散布不瞄准 */
	public byte fireMode;
	/** 瞄准追踪目标 */
	public boolean aimAtTarget;

	public Entity(int itemId) {
		this.id = (short) itemId;
		this.type = GameData.types[GameData.indexOfShort(GameData.itemIds, itemId)];
		this.code = BattleHero.getActionCode(this.type);
		short row = GameData.indexOfShort(GameData.weaponTypes, this.type);
		this.damage = GameData.weaponDamages[row];
		this.range = GameData.weaponRanges[row];
		this.knockback = GameData.weaponSpeeds[row];
		this.shotDelays = GameData.weaponCodesA[row];
		this.reloadTime = GameData.weaponReloads[row];
		this.maxAmmo = GameData.weaponAmmo[row];
		this.iconIndex = GameData.weaponIconIds[row];
		this.fireMode = (byte) GameData.weaponFlags[row];
	}

	public abstract void fire();

	public abstract void update();

	/**
	 * Aiming only matters to a firearm; a melee weapon strikes where the hero faces.
	 */
	public void setAiming(boolean aimAtTarget) {
	}

	/**
	 * A weapon of class 1 is a melee weapon, every other class a firearm.
	 */
	public static Entity create(int itemId) {
		if (GameData.types[GameData.indexOfShort(GameData.itemIds, itemId)] == 1) {
			return new BattleAction(itemId);
		}
		return new Firearm(itemId);
	}

	public static void register(Entity weapon) {
		Entity[] weapons = BattleState.weapons;
		int n = weapons == null ? 0 : weapons.length;
		BattleState.weapons = new Entity[n + 1];
		if (n > 0) {
			System.arraycopy(weapons, 0, BattleState.weapons, 0, n);
		}
		BattleState.weapons[n] = weapon;
	}

	/**
	 * The ids of the registered weapons, the current weapon's first and the others in their
	 * order after it, so the weapon after the current one is always at 1.
	 */
	public static short[] ownedIds() {
		Entity[] weapons = BattleState.weapons;
		if (weapons == null) {
			return null;
		}
		int first = 0;
		Entity current = BattleState.hero.getCurrentWeapon();
		for (int i = 0; current != null && i < weapons.length; i++) {
			if (weapons[i].id == current.id) {
				first = i;
				break;
			}
		}
		short[] ids = new short[weapons.length];
		for (int i = 0; i < weapons.length; i++) {
			ids[i] = weapons[(first + i) % weapons.length].id;
		}
		return ids;
	}

	/**
	 * The registered weapons with these ids, in the order of the ids.
	 */
	public static Entity[] list(short[] ids) {
		if (ids == null) {
			return null;
		}
		Entity[] result = new Entity[ids.length];
		for (int i = 0; i < ids.length; i++) {
			for (int k = 0; k < BattleState.weapons.length; k++) {
				if (BattleState.weapons[k].id == ids[i]) {
					result[i] = BattleState.weapons[k];
					break;
				}
			}
		}
		return result;
	}
}
