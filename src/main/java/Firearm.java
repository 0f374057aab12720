/**
 * Models a player-held gun whose rounds move between its magazine and Inventory stock, keyed by
 * weaponId. The constructor looks up weapon codes by type and fills the magazine. fire() moves the
 * holder from action 3 to action 4 while spending a round, and update() launches a shot through
 * BattleCamera on frames where the holder is in action 4 and completes a timed reload. Shot spread
 * comes from currentFireDelay, which updateFireDelay picks from shotDelays using shotCount.
 */
public final class Firearm extends Entity {

    public Firearm(int dataIndex) {
        super(dataIndex);

        // Row index of this weapon's type in GameData.weaponTypes; it selects the weaponCodesB row
        // used below.
        short weaponIndex = GameData.indexOfShort(GameData.weaponTypes, this.type);

        updateFireDelay();

        // The tracking range is the range plus 70; a range of 30 gives 100.
        this.trackingRange = (short) (this.range + 70);
        // The first entry of that weaponCodesB row serves both as the only frame and as the weapon
        // id used with Inventory.
        this.fireDelays = GameData.weaponCodesB[weaponIndex];
        this.ammo = this.maxAmmo;
        this.frames = new short[]{this.fireDelays[0]};
        short newWeaponId = this.fireDelays[0];
        // Return loaded rounds of the previous weapon to the inventory before switching
        if (weaponId != 0) {
            Inventory.addStock(weaponId, ammo);
            ammo = 0;
        }
        weaponId = newWeaponId;
        startReload();
    }

    public final void fire() {
        // A press in action 3 shoots by switching to action 4; from any other action except 4 a
        // press only switches to 3, and presses during 4 are ignored.
        if (actor.actionType == 3) {
            if (!reloading) {
                // With infinite ammo no round is spent and no reload is started.
                if (CheatFlags.infiniteAmmo) {
                    actor.setAction((byte) 4);
                    return;
                }
                if (ammo > 0) {
                    actor.setAction((byte) 4);
                    ammo--;
                }
                // Spending the last round starts a reload at once, so later presses do nothing
                // until update() finishes it.
                if (ammo <= 0) {
                    startReload();
                }
            }
        } else if (actor.actionType != 4) {
            actor.setAction((byte) 3);
        }
    }

    public final void update() {
        if (actor != null && actor.actionType == 4 && actor.isFrameTurn()) {
            short[] actionRect;
            // Shots leave from the holder's action rectangle 3; without one nothing is fired and
            // shotCount stays unchanged.
            if ((actionRect = actor.getActionRect(3)) != null) {
                short[] aimPoint = BattleCamera.getAimPoint(((BattleHero) actor).facing, actionRect);
                int angle = AnimationLoader.getAngle(((BattleHero) actor).facing);
                // Fire mode 3 shoots straight along the facing angle, with no spread and no target
                // tracking.
                if (fireMode == 3) {
                    BattleCamera.fireShot(weaponId, damage, BattleActor.SIDE_PLAYER, knockback, range, aimPoint[0], aimPoint[1], angle, actor, actor.target);
                } else {
                    if (aimAtTarget) {
                        short tx = aimPoint[0];
                        short ty = aimPoint[1];
                        short[] targetCenter;
                        if ((targetCenter = actor.getTargetCenter()) != null) {
                            angle = Config.getAngle(tx, ty, targetCenter[0], targetCenter[1]);
                        }
                    }
                    // Random spread within the current fire delay range
                    int spread = angle + AnimationLoader.randomBetween(-currentFireDelay, currentFireDelay);
                    BattleCamera.fireShot(weaponId, damage, BattleActor.SIDE_PLAYER, knockback, range, aimPoint[0], aimPoint[1], spread, actor, actor.target);
                }
                byte heroSide = ((BattleHero) actor).facing;
                // Pairs each facing with its opposite: even values go up by one and odd ones down,
                // so 2 becomes 3 and 3 becomes 2.
                byte gunDirection = (byte) (heroSide % 2 == 0 ? heroSide + 1 : heroSide - 1);
                if (BattleState.hero.getWeaponType() == 3) {
                    SceneScreen.shake(
                            gunDirection, new byte[]{4, -2, 0});
                }
                // shotCount feeds updateFireDelay, which runs only on construction and in
                // setAiming, so the spread picked there holds until the next aiming change.
                shotCount++;
            }
        }
        // Once reloadTime ms have passed, the magazine takes min(stock, maxAmmo), and that count
        // is consumed from stock. For example, stock 50 with maxAmmo 30 loads 30, and stock 12
        // loads 12.
        if (reloading && System.currentTimeMillis() - this.reloadStartTime >= this.reloadTime) {
            short stock = Inventory.getStock(this.weaponId);
            this.ammo = stock >= this.maxAmmo ? this.maxAmmo : stock;
            Inventory.consume(this.weaponId, this.ammo);
            this.reloading = false;
        }
    }

    public final void startReload() {
        // Rounds left in the magazine go back to stock first, so a reload never loses them; a full
        // magazine or empty stock does nothing.
        if (ammo < maxAmmo && Inventory.getStock(weaponId) > 0) {
            Inventory.addStock(weaponId, ammo);
            ammo = 0;
            if (Inventory.getStock(weaponId) > 0) {
                reloading = true;
                reloadStartTime = System.currentTimeMillis();
                return;
            }
            System.out.println("没有这把枪的子弹可用！");
        }
    }

    public final void setAiming(boolean aimAtTarget) {
        this.aimAtTarget = aimAtTarget;
        // Dropping aim resets the shot counter, so spread restarts from the first threshold.
        if (!aimAtTarget) {
            shotCount = 0;
        }
        updateFireDelay();
    }

    private void updateFireDelay() {
        if (shotDelays == null) {
            return;
        }
        // An odd length above one is read as threshold/value pairs plus a final default. With
        // {5,2,10,4,6}, a shotCount of 3 gives 2, 7 gives 4, and 12 falls through to 6; any other
        // length uses only the last element.
        if (shotDelays.length > 1 && shotDelays.length % 2 == 1) {
            boolean found = false;
            for (int i = 0; i <= shotDelays.length - 3; i += 2) {
                if (shotCount <= shotDelays[i]) {
                    this.currentFireDelay = shotDelays[i + 1];
                    found = true;
                    break;
                }
            }
            if (!found) {
                this.currentFireDelay = shotDelays[shotDelays.length - 1];
            }
        } else {
            this.currentFireDelay = shotDelays[shotDelays.length - 1];
        }
    }
    public short trackingRange;
    private short[] fireDelays;

    public final short getAmmo() {
        return ammo;
    }

    public final short getWeaponId() {
        return weaponId;
    }

    private short weaponId;
    private short[] frames;

    public final boolean isReloading() {
        return reloading;
    }
    private short ammo;
    private long reloadStartTime;
    private boolean reloading;
    private short shotCount;
    public final short[] getFrames() {
        return frames;
    }

    private  byte currentFireDelay;
}
