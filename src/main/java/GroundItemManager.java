import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Items lying in the scene (actor type 8) and their placing: a drop {1, money} or {2, item id,
 * count} is placed by a GroundItemPlacer task on the task queue, drawn as its icon, and goes into
 * the bag when the hero walks over it.
 */
public final class GroundItemManager extends Actor {
	private final short[] item;

	public GroundItemManager(short[] item, int x, int y) {
		this.item = item;
		this.type = 8;
		setPosition(x, y);
	}

	public static void spawn(short[] item, int x, int y, boolean randomPlacement) {
		TaskQueue.add(new GroundItemPlacer(item, x, y, randomPlacement));
	}

	public static void register(GroundItemManager item) {
		GameManager.session.register(item);
	}

	/**
	 * Every ground item that the hero's movement box meets goes into the bag (or the purse).
	 */
	public static void pickUp(BattleHero hero) {
		Actor[] actors = GameManager.session.actors;
		for (int i = 0; actors != null && i < actors.length; i++) {
			if (actors[i] instanceof GroundItemManager
					&& AnimationLoader.overlaps(hero.getActionRect(1), actors[i].getActionRect(1))) {
				((GroundItemManager) actors[i]).collect();
			}
		}
	}

	private void collect() {
		String name;
		int count;
		if (item[0] == 1) {
			BattleState.money += item[1];
			name = "金钱";
			count = item[1];
		} else {
			Inventory.addStock(item[1], item[2]);
			name = GameData.itemNames[GameData.indexOfShort(GameData.itemIds, item[1])];
			count = item[2];
		}
		GameManager.session.spawnActive(this);
		Game.app.manager.menu.addMessage("获得 " + name + "x" + count, 1);
	}

	public final short[] getActionRect(int kind) {
		return new short[]{(short) (posX - 8), (short) (posY - 8), 16, 16};
	}

	public final void paint(Graphics g) {
		if (item[0] == 1) {
			Image money = AnimationLoader.loadImage(null, "/sys/ui_money.png", 1, true);
			g.drawImage(money, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			StatusBar.drawIcon(g, GameData.itemIcons[GameData.indexOfShort(GameData.itemIds, item[1])], posX, posY,
					Graphics.HCENTER | Graphics.VCENTER, true);
		}
	}
}
