/*
 * Runs a shop screen: a panel with a money bar, an item grid, an info box and a buy dialog. Static
 * tables loaded from a text file choose which items each shop offers. loadShopData must run before
 * a type 3 panel is built, because the constructor reads those arrays to find the row that fills
 * the grid. onKey opens the dialog, changes the quantity and charges BattleState.money on confirm,
 * while paint draws the dialog and repeats held quantity keys. Only type 3 creates the grid, and
 * every use of it sits in a type 3 branch.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopPanel extends StatusBar {
    /**
     * Holds one row per distinct shop id as {type, shop id, value}. loadShopData always writes
     * type 3 and value 0, setStock changes the value, and releaseImages zeroes every value.
     */
    private static byte[][] stockTable;

    private byte type;
    private byte shopId;
    private int panelX, panelY;
    private int panelW, panelH;
    private int contentX2, contentY2;
    private int contentW, contentH;
    private int buyX, buyY, buyW, buyH;
    /**
     * Units in the open buy dialog. adjustQuantity keeps it at least 1, and it is reset to 0 when
     * the dialog closes.
     */
    private int quantity;
    private boolean buying;
    private BuyDialog buyPanel;
    private Image arrowImage;
    private String statusText = "";
    private int statusColor;
    /**
     * Time of the last quantity key handled by onKey, or 0 when no repeat is pending. paint uses
     * it to repeat held keys.
     */
    private long lastKeyTime;
    private boolean showCount;
    private InfoPanel infoPanel;
    private ItemGrid itemGrid;

    /**
     * Parallel arrays with one entry per data row: the shop id, a tier byte compared with the
     * stock value, and the item ids that row offers.
     */
    private static byte[] itemIds;
    private static byte[] itemPrices;
    private static short[][] itemRewards;

    public ShopPanel(int shopType, int id) {
        String layoutParams = GameData.readPosition("shop");
        this.type = (byte) shopType;
        this.shopId = (byte) id;
        this.panelX = getContentX() + 2;
        this.panelY = getContentY() + 3;
        this.panelW = Config.getInt(layoutParams, "panBgW");
        this.panelH = Config.getInt(layoutParams, "panBgH");
        this.contentX2 = this.panelX;
        this.contentY2 = this.panelY + 12;
        // Mirrors the left margin on the right, so contentX2 20 on a 240-wide screen gives width
        // 200.
        this.contentW = Game.app.screenWidth - (this.contentX2 << 1);
        this.contentH = 13;
        int infoX = Config.getInt(layoutParams, "noteX");
        int infoY = Config.getInt(layoutParams, "noteY");
        int infoW = Config.getInt(layoutParams, "noteW");
        int infoH = Config.getInt(layoutParams, "noteH");
        this.showCount = Config.getBoolean(layoutParams, "showCount");
        this.arrowImage = AnimationLoader.loadImage((Image) null, "/sys/ui_countarrow.png", 2, true);
        this.buyX = 15;
        // The buy dialog is seven lines tall, centered vertically, with 15-pixel side margins. A
        // 240x320 screen with 16-pixel lines gives 210x112 at y 104.
        this.buyH = Config.lineHeight * 7;
        this.buyY = (Game.app.screenHeight - this.buyH) / 2;
        this.buyW = Game.app.screenWidth - (this.buyX << 1);

        if (shopType == 3) {
            byte iconSize = Config.getByte(layoutParams, "iconSize");
            int gridX = this.panelX + 10;
            int gridY = this.contentY2 + this.contentH + 10;
            int gridW = this.panelW - 20;
            // Since contentY2 is panelY + 12, this works out to panelH - 45, so a 200-pixel panel
            // gets a 155-pixel grid.
            int gridH = this.panelH - (this.contentY2 - this.panelY + this.contentH + 10) - 10;
            this.itemGrid = new ItemGrid((byte) 2, gridX, gridY, gridW, gridH, 8, iconSize, 3);
            ShopPanel self = this;
            if (self.itemGrid != null) {
                self.itemGrid.clear();
                // The first row for this shop whose tier matches the shop's stock value fills the
                // grid and ends the scan, so any later matching rows are ignored.
                for (int i = 0; i < itemIds.length; i++) {
                    if (itemIds[i] != self.shopId) {
                        continue;
                    }
                    // This local shadows the field and holds the row's tier, while self.type is
                    // still the panel type used in the lookup below.
                    byte type = itemPrices[i];
                    byte shopId = self.shopId;
                    byte typePrice = 0;
                    // With no stock row for this type and shop, typePrice stays 0, so tier 0 rows
                    // are shown by default. After setStock(3, 5, 1), a type 3 panel for shop 5
                    // shows its tier 1 row instead.
                    for (int j = 0; j < stockTable.length; j++) {
                        if (self.type != stockTable[j][0] || shopId != stockTable[j][1]) {
                            continue;
                        }
                        typePrice = stockTable[j][2];
                        break;
                    }
                    if (type != typePrice) {
                        continue;
                    }
                    // A null reward list adds nothing. Ids missing from GameData.itemIds are
                    // logged and skipped.
                    for (int j = 0; itemRewards[i] != null && j < itemRewards[i].length; j++) {
                        short itemId = itemRewards[i][j];
                        short itemIdx = GameData.indexOfShort(GameData.itemIds, itemId);
                        if (itemIdx >= 0) {
                            self.itemGrid.addItem(0, itemRewards[i][j], 1,
                                    GameData.itemNames[itemIdx],
                                    GameData.itemIcons[itemIdx], null);
                        } else {
                            System.out.println(new StringBuffer()
                                    .append("不存在的道具编号:").append(itemRewards[i][j]).toString());
                        }
                    }
                    // Weapon-derived items are added after the row's items, and only when a row
                    // matched.
                    self.fillStock();
                    break;
                }
            }
        }

        this.infoPanel = new InfoPanel(infoX, infoY, infoW, infoH);
        // Needs infoPanel and, for type 3, the filled grid, so it runs last.
        refreshStatus();
    }

    @Override
    public final void paint(Graphics g) {
        drawBackground(g);
        drawTitleBar(g);

        ShopPanel self = this;

        // Draw box
        g.setColor(7698294);
        g.fillRect(self.panelX, self.panelY, self.panelW, self.panelH);
        g.setColor(3092783);
        // Draws a 2-pixel frame: the outer rectangle in one color, and an inner one set 2 pixels
        // in on every side in another.
        g.fillRect(self.panelX + 2, self.panelY + 2, self.panelW - 4, self.panelH - 4);

        // Money bar
        g.setColor(7698294);
        g.fillRect(self.contentX2, self.contentY2, self.contentW, self.contentH);
        drawMoney(g, BattleState.money,
                self.contentX2 + 10,
                self.contentY2 + self.contentH, 36);

        // The bag count text from refreshStatus is drawn at the right end of the money bar only
        // when the layout enables showCount.
        if (self.showCount) {
            AnimationLoader.drawOutlinedText(g, self.statusText,
                    self.contentX2 + self.contentW - 5,
                    self.contentY2 + self.contentH,
                    self.statusColor, 0, 40);
        }

        if (self.type == 3) {
            self.itemGrid.paint(g);
        }

        infoPanel.draw(g);
        drawBottomBar(g, (byte) 2);

        // Buy panel
        if (!buying) {
            return;
        }

        self.buyPanel.draw(g);
        if (!self.buyPanel.isOpen()) {
            return;
        }

        g.setColor(16777215);
        // In MIDP Graphics, anchor 17 is top plus horizontal center, which centers the title.
        g.drawString("购买", self.buyX + self.buyW / 2, self.buyY, 17);
        g.drawLine(self.buyX + 5, self.buyY + Config.lineHeight,
                self.buyX + self.buyW - 5, self.buyY + Config.lineHeight);

        int labelY = self.buyY + Config.lineHeight + 3;
        int labelX = self.buyX + 10;
        g.drawString("购买", labelX, labelY, 20);
        g.drawString("单价", labelX, labelY + Config.lineHeight, 20);
        g.drawString("数量", labelX, labelY + (Config.lineHeight << 1), 20);
        g.drawString("总价", labelX, labelY + Config.lineHeight * 3, 20);

        // Values start four character widths to the right of the labels.
        int valX = labelX + (Config.charWidth << 2);

        g.setColor(2424320);
        String itemName = "";
        if (self.type == 3) {
            itemName = self.itemGrid.getSelected();
        }
        g.drawString(itemName, valX, labelY, 20);

        g.setColor(16776960);
        g.drawString(new StringBuffer().append("").append(self.getUnitPrice()).toString(),
                valX, labelY + Config.lineHeight, 20);
        g.drawString(new StringBuffer().append("").append(self.quantity).toString(),
                valX, labelY + (Config.lineHeight << 1), 20);
        // The total is recomputed every frame as quantity times unit price, so 3 units at 30 shows
        // 90.
        g.drawString(new StringBuffer().append("").append(self.quantity * self.getUnitPrice()).toString(),
                valX, labelY + Config.lineHeight * 3, 20);

        AnimationLoader.drawSoftKeys(g, "确认", "返回",
                self.buyX + 5, self.buyY + self.buyH - 1,
                self.buyX + self.buyW - 5, self.buyY + self.buyH - 1);

        if (self.type == 3) {
            // The two halves of the arrow image are drawn as frames 0 and 1 on either side of the
            // quantity, so the right one shifts as the number widens.
            Config.drawImageRegion(g, self.arrowImage,
                    self.arrowImage.getWidth() / 2,
                    self.arrowImage.getHeight(), 0,
                    valX - 2 - Game.app.arrowOffset,
                    labelY + (Config.lineHeight << 1) + Config.lineHeight / 2, 10);
            Config.drawImageRegion(g, self.arrowImage,
                    self.arrowImage.getWidth() / 2,
                    self.arrowImage.getHeight(), 1,
                    valX + Config.font.stringWidth(new StringBuffer().append("").append(self.quantity).toString()) + 2 + Game.app.arrowOffset,
                    labelY + (Config.lineHeight << 1) + Config.lineHeight / 2, 6);

            // While key 2, 5, 1 or 6 stays held and 300 ms have passed since onKey's step,
            // adjustQuantity runs on every painted frame, because lastKeyTime is not renewed.
            // Releasing all four keys stops the repeat.
            if (self.lastKeyTime != 0L) {
                int keyCode = -1;
                if (Game.isKeyDown(2))      keyCode = 2;
                else if (Game.isKeyDown(5)) keyCode = 5;
                else if (Game.isKeyDown(1)) keyCode = 1;
                else if (Game.isKeyDown(6)) keyCode = 6;

                if (keyCode != -1) {
                    if (System.currentTimeMillis() - self.lastKeyTime >= 300L) {
                        self.adjustQuantity();
                    }
                } else {
                    self.lastKeyTime = 0L;
                }
            }
        }
    }

    /**
     * Key 2 steps the quantity down by one and key 5 up by one. Key 1 adds ten and key 6 subtracts
     * ten, and the result is then clamped.
     */
    private void adjustQuantity() {
        if (Game.isKeyDown(2)) {
            this.quantity--;
        } else if (Game.isKeyDown(5)) {
            this.quantity++;
        } else if (Game.isKeyDown(1)) {
            this.quantity += 10;
        } else if (Game.isKeyDown(6)) {
            this.quantity -= 10;
        }

        // The lower bound is checked first, so a non-positive value becomes 1 without the money
        // check. Otherwise the quantity is capped at what the money buys, so money 250 at price 30
        // caps it at 8.
        if (this.quantity <= 0) {
            this.quantity = 1;
        } else if (this.quantity > BattleState.money / getUnitPrice()) {
            this.quantity = BattleState.money / getUnitPrice();
        }
    }

    @Override
    public final void onKey(int keyCode) {
        // While buying, every key goes to the dialog and none reaches the grid. Keys arriving
        // before the dialog opens are dropped.
        if (buying) {
            if (buyPanel.isOpen()) {
                if (keyCode == KeyCodes.keyOk || keyCode == 8 || keyCode == KeyCodes.keyBack) {
                    if (keyCode == KeyCodes.keyOk || keyCode == 8) {
                        ShopPanel self = this;
                        // Money drops by price times quantity, and for type 3 the same quantity is
                        // added to the selected item's stock.
                        BattleState.money -= self.getUnitPrice() * self.quantity;
                        StringBuffer sb = new StringBuffer();
                        sb.append("获得 ");
                        ShopPanel self2 = this;
                        if (self2.type == 3) {
                            Inventory.addStock(self2.itemGrid.getSelectedId(), self2.quantity);
                            sb.append(self2.itemGrid.getSelected());
                            sb.append(new StringBuffer().append("x").append(self2.quantity).toString());
                        }
                        MessageBox.show(sb.toString());
                        // The bag count line shows the new count at once.
                        refreshStatus();
                    }
                    // Both confirm and back end with quantity 0, the dialog closed and buying off.
                    quantity = 0;
                    buyPanel.close();
                    buying = false;
                } else if (keyCode == 2 || keyCode == 5 || keyCode == 1 || keyCode == 6) {
                    if (type == 3) {
                        adjustQuantity();
                        // The timestamp starts the 300 ms delay before paint begins repeating the
                        // held key.
                        lastKeyTime = System.currentTimeMillis();
                    }
                }
            }
            return;
        }

        if (keyCode == KeyCodes.keyOk || keyCode == 8) {
            // The dialog opens at quantity 1 only if at least one unit is affordable. Otherwise an
            // error message is shown.
            if (BattleState.money >= getUnitPrice()) {
                quantity = 1;
                buyPanel = new BuyDialog(3, buyX, buyY, buyW, buyH, 3);
                buying = true;
            } else {
                MessageBox.showError("金钱不足");
            }
            return;
        }

        if (keyCode == 2 || keyCode == 5 || keyCode == 1 || keyCode == 6) {
            if (type == 3) {
                itemGrid.moveCursor(keyCode, false);
            }
            // Refreshes the info box and bag count for the newly selected item.
            refreshStatus();
            return;
        }

        if (keyCode == KeyCodes.keyBack) {
            fireCallback();
        }
    }

    private int getUnitPrice() {
        short price = 0;
        // Type 3 reads the price stored at the selected item's index in GameData.itemIds, and
        // other types give 0.
        if (type == 3) {
            short itemId = itemGrid.getSelectedId();
            short itemIdx = GameData.indexOfShort(GameData.itemIds, itemId);
            price = GameData.itemPrices[itemIdx];
        }
        return price;
    }

    private void fillStock() {
        // Only the shop whose id equals GameData.shopId also lists items taken from the player's
        // weapons.
        if (shopId == GameData.shopId) {
            short[] weaponSlots = null;
            for (int i = 0; BattleState.weapons != null && i < BattleState.weapons.length; i++) {
                Entity slot = BattleState.weapons[i];
                short[] slotItems = null;
                // Slots of type 1 are skipped, and every other non-null slot is cast to Firearm
                // and has its getFrames values collected.
                if (slot != null && slot.type != 1) {
                    Firearm weapon = (Firearm) slot;
                    slotItems = weapon.getFrames();
                }
                for (int j = 0; slotItems != null && j < slotItems.length; j++) {
                    // Keeps only positive ids, once each and in first-seen order, so frames {4, 0,
                    // 4} and {7} give {4, 7}.
                    if (slotItems[j] > 0
                            && !Config.contains(weaponSlots, slotItems[j])) {
                        weaponSlots = Config.append(weaponSlots, slotItems[j]);
                    }
                }
            }
            for (int k = 0; weaponSlots != null && k < weaponSlots.length; k++) {
                short itemIdx = GameData.indexOfShort(GameData.itemIds, weaponSlots[k]);
                if (itemIdx >= 0) {
                    itemGrid.addItem(0, weaponSlots[k], 1,
                            GameData.itemNames[itemIdx],
                            GameData.itemIcons[itemIdx], null);
                } else {
                    System.out.println(new StringBuffer()
                            .append("加入到随身商店的物品 编号错误：").append(weaponSlots[k]).toString());
                }
            }
        }
    }

    private void refreshStatus() {
        String name = null;
        String desc = null;
        if (type == 3) {
            short itemId = itemGrid.getSelectedId();
            short itemIdx = GameData.indexOfShort(GameData.itemIds, itemId);
            name = GameData.itemNames[itemIdx];
            desc = GameData.itemDescriptions[itemIdx];
        }
        infoPanel.setTitle(name);
        infoPanel.clear();
        infoPanel.setText(desc, "|");

        if (type == 3) {
            short count = Inventory.getStock(itemGrid.getSelectedId());
            // A positive count gives a text with the count in one color, while zero or less gives
            // a fixed text in another. Other types keep the previous status.
            if (count > 0) {
                statusText = new StringBuffer()
                        .append("背包里有").append(count).append("个").toString();
                statusColor = 16777215;
            } else {
                statusText = "背包里没有";
                statusColor = 16711680;
            }
        }
    }

    public static void loadShopData() {
        String data = Config.readText("/data/shop.txt");
        // Rows are the tab-separated lines between the item: and itemEnd markers, and each needs
        // at least three columns.
        String[][] items = Config.parseTable(data, "item:", "itemEnd", null, "\t");

        for (int i = 0; items != null && i < items.length; i++) {
            // Every row appends to all three arrays, keeping their indices aligned.
            itemIds = Config.append(itemIds,
                    Config.parseInt(items[i][0]));
            itemPrices = Config.append(itemPrices,
                    Config.parseInt(items[i][1]));
            itemRewards = Config.append(itemRewards,
                    Config.splitShorts(items[i][2], ","));

            byte[] entry = new byte[3];
            entry[0] = 3;
            entry[1] = itemIds[i];
            entry[2] = itemPrices[i];

            // A stock row is added only for a shop id not yet present, so all data rows of one
            // shop share a single stock value starting at 0.
            boolean found = true;
            for (int j = 0; stockTable != null && j < stockTable.length; j++) {
                if (entry[0] == stockTable[j][0]
                        && entry[1] == stockTable[j][1]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                entry[2] = 0;
                stockTable = Config.append(stockTable, entry);
            }
        }
    }

    public static void setStock(byte type, byte shopId, byte value) {
        // Only the first matching row changes, and an unknown pair changes nothing. stockTable
        // must already be loaded.
        for (int i = 0; i < stockTable.length; i++) {
            if (type == stockTable[i][0]
                    && shopId == stockTable[i][1]) {
                stockTable[i][2] = value;
                break;
            }
        }
    }

    public static void releaseImages() {
        // Resets every shop's stock value to 0, so each shop shows its tier 0 row again.
        for (int i = 0; stockTable != null && i < stockTable.length; i++) {
            stockTable[i][2] = 0;
        }
    }
}
