/**
 * Counts of the items in the bag (BattleState.bagItems rows {id, count}). Ammunition is an item
 * like any other, so a firearm's spare rounds are the count of its ammunition id.
 */
public final class Inventory {
	public static short getStock(int itemId) {
		int row = find(itemId);
		return row >= 0 ? BattleState.bagItems[row][1] : 0;
	}

	public static void addStock(int itemId, int count) {
		int row = find(itemId);
		if (row >= 0) {
			BattleState.bagItems[row][1] += count;
		} else {
			BattleState.bagItems = Config.append(BattleState.bagItems, new short[]{(short) itemId, (short) count});
		}
	}

	/**
	 * A row that reaches 0 stays in the bag, so the shortcut keeps showing the item greyed.
	 */
	public static void consume(int itemId, int count) {
		int row = find(itemId);
		if (row >= 0) {
			BattleState.bagItems[row][1] -= count;
		}
	}

	private static int find(int itemId) {
		for (int i = 0; BattleState.bagItems != null && i < BattleState.bagItems.length; i++) {
			if (BattleState.bagItems[i][0] == itemId) {
				return i;
			}
		}
		return -1;
	}
}
