/*
 * Base class for animated characters in battle and on the field, each holding a camp, a position
 * and an animation cursor. Call setup first, because positioning and most other calls go through
 * the cursor. update runs once per frame: it advances the animation on frames picked by
 * isFrameTurn, plays skill repeats, moves an attached effect, and steps a scripted walk toward a
 * target point. Free movement goes through startMove or moveWithCollision, which ask
 * AnimationLoader for a step offset and test it with isBlocked against GameManager.session actors
 * and the maps. Subclasses map action indexes and decide hit and passability rules.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BattleActor extends Actor {
	/** 阵营 */
	public byte camp;
	public static byte SIDE_PLAYER = 1;
	public static byte SIDE_ENEMY = 2;
	public static byte SIDE_NEUTRAL = 3;

	/** 动作类型*/
	public byte actionType;
	/**
	 * Step length handed to AnimationLoader.getFrameBits; a scripted walk copies it into
	 * savedSpeed and restores it on arrival.
	 */
	public byte moveSpeed;
	/** 特效播放中 */
	private boolean effectPlaying;
	/**
	 * Captured once in setup from the animation's mirrored bounds and returned unchanged by
	 * getBounds.
	 */
	private short[] frameBounds;
	public short directIndex;

	public Actor target;

	/**
	 * Frame phase at which this actor's animation advances; set by setActionState.
	 */
	private byte cycleTick;
	private byte lastState;
	/**
	 * Set by setPendingAttack during actions 3 or 4 and consumed when action 5 finishes, chaining
	 * into action 3 instead of 0.
	 */
	private boolean comboReady;
	private LevelCursor effectPlayer;
	private short effectOffsetY;
	/**
	 * A value of -1 means nothing is queued; startMove applies a queued action once in place of
	 * action 1.
	 */
	private byte queuedAction = -1;
	private boolean moving;
	/**
	 * Mode 4 lets a scripted walk fix X before Y even while Y is still off target; moveStep uses 4
	 * for horizontal and 5 for vertical walks.
	 */
	private byte moveMode;
	private short targetX;
	private short targetY;
	private byte nextAction;
	/**
	 * On arrival, 1 adds this actor to the party; startMoveTo removes it at once when the value is
	 * 2.
	 */
	private byte moveFlag;
	private boolean resetAfterMove;
	private byte savedSpeed;
	private boolean skilling;
	private byte skillFacing;
	private byte skillAction;
	private short skillNextAction;
	private int skillRepeats;
	private byte savedFacing;
	private byte savedAction;
	private boolean skillPending;

	/**
	 * Sets type 1, which isBlocked and notifyHit test before casting an Actor to BattleActor. With
	 * a null animation, only type, camp and cursor are set and a message is printed.
	 */
	public final void setup(byte camp, LevelCursor animation, int speed, int x, int y, int extra, int direction) {
		type = 1;
		this.camp = camp;
		cursor = animation;
		if (animation != null) {
			moveSpeed = (byte) speed;
			facing = (byte) direction;
			setAction((byte) 0);
			frameBounds = animation.getMirroredBounds();
			setPosition(x, y);
		} else {
			System.out.println("人物动画加载失败！");
		}
	}

	/**
	 * Top edge of the bounds for animation index 0, row 0 in world coordinates, raised 5 pixels.
	 */
	public final short getHeadY() {
		return (short) (getBoundsAt(0, 0)[1] - 5);
	}

	public final short[] getFrameRect() {
		return getBoundsAt(cursor.getIndex(), cursor.getRow());
	}

	/**
	 * Translates element 0 and 1 of the bounds into world space by adding posX and posY to the
	 * returned array itself.
	 */
	private short[] getBoundsAt(int index, int row) {
		LevelCursor cursor = this.cursor;
		short[] bounds = cursor.data != null
			? cursor.data.getBounds(index, row)
			: null;
		bounds[0] += posX;
		bounds[1] += posY;
		return bounds;
	}

	/**
	 * Keeps the cursor at the same spot as the actor, so cursor must already be set.
	 */
	public final void setPosition(int posX, int posY) {
		this.posX = (short) posX;
		this.posY = (short) posY;
		cursor.setPosition(posX, posY);
	}

	/**
	 * True only when a menu can open, the game is in the overworld and the current action counts
	 * as valid; each test runs only if the previous one passed.
	 */
	public final boolean canAct() {
		boolean b;
		if ((b = GameManager.canOpenMenu()) && (b = GameManager.isOverworld())) {
			b = isActionValid();
		}
		return b;
	}

	/**
	 * The play-once actions 2, 4 and 5 and the non-looping action 10 are left out, so canAct
	 * refuses while they run.
	 */
	public final boolean isActionValid() {
		if (actionType == 1 || actionType == 0 || actionType == 3 || actionType == 7 
				|| actionType == 9 || actionType == 6 || actionType == 8) {
			return true;
		}
		return false;
	}

	public final void update() {
		if (cursor != null) {
			if (isFrameTurn()) {
				if (skilling) {
					// Each time the looping skill animation reaches its last row, one repeat is
					// used up. At zero the saved facing and action come back, then action index
					// skillNextAction is applied.
					if (skillRepeats > 0) {
						cursor.advance(true);
						if (cursor.getRow() >= cursor.getRowLength() - 1) {
							skillRepeats--;
						}
					} else if (skillRepeats == 0) {
						setDirection(savedFacing);
						setAction(savedAction);
						skilling = false;
						resumeAction(skillNextAction);
						if (skillPending) {

							Game.app.manager.world.setMode(2);
							skillPending = false;
						}
					}
				} else {
					// For the player in action 4 with weapon type 1, rows 5 and 11 stay frozen
					// until the current weapon's BattleAction reports done.
					boolean holdFrame = false;
					BattleAction action;
					if (camp == SIDE_PLAYER && actionType == 4 
							&& BattleState.hero.getWeaponType() == 1 && (cursor.getRow() == 5 || cursor.getRow() == 11)) {
						action = (BattleAction) BattleState.hero.getCurrentWeapon();
						if (!action.done) {
							holdFrame = true;
						}
					}
					// Plays to the last row, then switches: 4 goes to 3, 5 goes to 3 if comboReady
					// was set and to 0 otherwise, and 2 goes to 0.
					if (actionType == 4 || actionType == 5 || actionType == 2) {
						if (cursor.getRow() < cursor.getRowLength() - 1 && !holdFrame) {
							cursor.advance(false);
						} else if (actionType == 4) {
							setAction((byte) 3);
						} else if (actionType == 5) {
							if (comboReady) {
								setAction((byte) 3);
								comboReady = false;
							} else {
								setAction((byte) 0);
							}
						} else if (actionType == 2) {
							setAction((byte) 0);
						}
					} else {
						if (actionType == 6 || actionType == 8) {
							// 保持当前帧
						} else if (actionType == 10) {
							cursor.advance(false);
						} else {
							cursor.advance(true);
						}
					}
				}
			}
			BattleActor actor = this;
			if (effectPlaying) {
				short[] frameRect = actor.getFrameRect();
				// Anchored at the actor's x and the vertical middle of its current frame, shifted
				// by effectOffsetY. After the last row the effect stops and rewinds to row 0.
				actor.effectPlayer.setPosition(actor.posX, frameRect[1] + frameRect[3] / 2 + actor.effectOffsetY);
				if (actor.effectPlayer.getRow() >= actor.effectPlayer.getRowLength() - 1) {
					actor.effectPlaying = false;
					actor.effectPlayer.setRow(0);
				} else {
					actor.effectPlayer.advance(false);
				}
			}
			actor = this;
			if (moving) {
				// On arrival: face nextAction if it is not negative, join the party when moveFlag
				// is 1, optionally reset to action 0, restore the speed kept in savedSpeed,
				// and set world mode 2.
				if (actor.posX == actor.targetX && actor.posY == actor.targetY) {
					actor.moving = false;
					if (actor.nextAction >= 0) {
						actor.setDirection(actor.nextAction);
					}
					if (actor.moveFlag == 1) {
						actor.updateParty((byte) 1);
					}
					if (actor.resetAfterMove) {
						actor.setAction((byte) 0);
					}
					actor.moveSpeed = actor.savedSpeed;

					Game.app.manager.world.setMode(2);
				} else {
					// Example with moveSpeed 4 and targetX 30: at posX 10 the gap is -20, at most
					// -4, so it steps right in direction 3. At posX 28 the gap is -2, so moveBy
					// covers the last 2 pixels exactly, with no block test. Because moving is set,
					// startMove also moves without a block test.
					if (actor.posX != actor.targetX && (actor.posY == actor.targetY || actor.moveMode == 4)) {
						if (actor.posX - actor.targetX <= -actor.moveSpeed) {
							actor.startMoveDir((byte) 3);
							return;
						}
						if (actor.posX - actor.targetX >= actor.moveSpeed) {
							actor.setAction((byte) 1);
							actor.startMoveDir((byte) 2);
							return;
						}
						moveBy(actor, actor.targetX - actor.posX, 0, false);
						return;
					}
					if (actor.posY != actor.targetY) {
						if (actor.posY - actor.targetY <= -actor.moveSpeed) {
							actor.setAction((byte) 1);
							actor.startMoveDir((byte) 0);
							return;
						}
						if (actor.posY - actor.targetY >= actor.moveSpeed) {
							actor.setAction((byte) 1);
							actor.startMoveDir((byte) 1);
							return;
						}
						moveBy(actor, 0, actor.targetY - actor.posY, false);
					}
				}
			}
		}
	}

	/**
	 * The effect is painted after the body so it appears on top.
	 */
	public final void draw(Graphics g) {

		if (cursor != null) {
			cursor.paint(g);
		}

		if (effectPlaying) {
			effectPlayer.paint(g);
		}
	}

	public final void drawOverlay(Graphics g) {
		if (cursor != null) {
			cursor.paintOutlines(g);
		}
	}

	/**
	 * Reapplies the current action so its animation follows the new facing.
	 */
	public final void setDirection(int index) {
		facing = (byte) index;
		setAction(actionType);
	}

	/**
	 * Stores action 2 for the next startMove to use instead of walking action 1.
	 */
	public final void queueDefaultAction(byte index) {

		queuedAction = 2;
	}

	public final void startMoveDir(byte key) {
		int index = AnimationLoader.getAngle(key);
		startMove(index);
	}

	/**
	 * The offset comes from getFrameBits for this key and moveSpeed, and facing from toDirection.
	 * While a scripted walk is running, the step is applied without a block test. Otherwise the
	 * movement box (rect 1) is tested: a clear step moves, and a blocked one falls back to
	 * moveStepwise and, for camps 1 and 2, the sideways nudge below.
	 */
	public final void startMove(int key) {
	
		long[] amount = AnimationLoader.getFrameBits(key, moveSpeed);
		int dx = LongBits.toInt(amount[0]);
		int dy = LongBits.toInt(amount[1]);
		byte direction = AnimationLoader.toDirection(key, true);
		BattleActor actor3 = this;
		actor3.facing = direction;
		if (actor3.queuedAction >= 0) {
			actor3.setAction(actor3.queuedAction);
			actor3.queuedAction = (byte) -1;
		} else {
			actor3.setAction((byte) 1);
		}
		boolean move = !actor3.moving;
		if (move) {
			BattleActor actor2 = actor3;
			short[] moveValue = actor2.getActionRect(1);
			if (isBlocked(actor2, moveValue, dx, dy)) {
				moveStepwise(actor2, dx, dy);
				boolean isPlayer = false;
				if (actor2.camp == SIDE_PLAYER) {
					isPlayer = true;
				} else if (actor2.camp == SIDE_ENEMY) {
					isPlayer = true;
				}
				if (isPlayer) {
					// 被阻挡时沿垂直方向小幅偏移，尝试绕开障碍
					short[] box = moveValue;
					actor3 = actor2;
					// Tries offsets i from 0 to 14 on both sides of the box, perpendicular to
					// facing, and checks whether the shifted box could advance moveSpeed. Example
					// with moveSpeed 3 and facing 0: if the box shifted 5 left is clear, the actor
					// slides 3 left, since the slide is capped at moveSpeed.
					for (int i = 0; i < 15; i++) {
						if (actor3.facing == 1 || actor3.facing == 0) {
							moveValue = new short[]{(short) (box[0] - i), box[1], box[2], box[3]};
							if (!isBlocked(actor3, moveValue, 0, actor3.facing == 1 ? -actor3.moveSpeed : (int) actor3.moveSpeed)) {
								moveBy(actor3, i < actor3.moveSpeed ? -i : -actor3.moveSpeed, 0, true);
								return;
							}
							moveValue = new short[]{(short) (box[0] + i), box[1], box[2], box[3]};
							if (!isBlocked(actor3, moveValue, 0, actor3.facing == 1 ? -actor3.moveSpeed : (int) actor3.moveSpeed)) {
								moveBy(actor3, i < actor3.moveSpeed ? i : (int) actor3.moveSpeed, 0, true);
								return;
							}
						} else {
							if (actor3.facing == 2 || actor3.facing == 3) {
								moveValue = new short[]{box[0], (short) (box[1] - i), box[2], box[3]};
								if (!isBlocked(actor3, moveValue, actor3.facing == 2 ? -actor3.moveSpeed : actor3.moveSpeed, 0)) {
									moveBy(actor3, 0, i < actor3.moveSpeed ? -i : -actor3.moveSpeed, true);
									return;
								}
								moveValue = new short[]{box[0], (short) (box[1] + i), box[2], box[3]};
								if (!isBlocked(actor3, moveValue, actor3.facing == 2 ? -actor3.moveSpeed : actor3.moveSpeed, 0)) {
									moveBy(actor3, 0, i < actor3.moveSpeed ? i : (int) actor3.moveSpeed, true);
									return;
								}
							}
						}
					}
				}
			} else {
				moveBy(actor2, dx, dy, true);
				return;
			}
		} else {
			moveBy(actor3, dx, dy, false);
		}
	}

	/**
	 * Kinds 1 and 2 read row 0 of the current index; 1 serves movement collision and 2 is the box
	 * that can be hit. Kinds 3 and 4 follow the current row, and 3 is the damage box in
	 * playAttack. Any other kind returns null.
	 */
	public final short[] getActionRect(int frameIndex) {
		short[] rect = null;
		if (frameIndex == 1) {
			rect = getRectOf(cursor.getIndex(), 0, frameIndex);
		} else if (frameIndex == 2) {
			rect = getRectOf(cursor.getIndex(), 0, frameIndex);
		} else if (frameIndex == 3) {
			rect = getRectOf(cursor.getIndex(), cursor.getRow(), frameIndex);
		} else if (frameIndex == 4) {
			rect = getRectOf(cursor.getIndex(), cursor.getRow(), frameIndex);
		}

		return rect;
	}

	public final short[] getRectOf(int index, int row, int frameIndex) {

		if (cursor != null) {
			return cursor.getRects(index, row, frameIndex);
		}
		return null;
	}

	public short[] getBounds() {
		return frameBounds;
	}

	/**
	 * Action 1 advances every frame and all other actions every second frame. Example: with
	 * interval 2 and cycleTick 1, only odd frames count.
	 */
	public final boolean isFrameTurn() {
		byte frameSkip;

		frameSkip = frameInterval(actionType);
		if (Game.app.frame % frameSkip == cycleTick) {

			return true;
		}
		return false;
	}

	private static byte frameInterval(byte state) {
		int interval = 2;
		if (state == 1) {
			interval = 1;
		}

		return (byte) interval;
	}

	/**
	 * Runs only when the state changes and sets the phase so the current frame counts as a turn.
	 */
	public final void setActionState(byte index) {
		if (index != lastState) {
			cycleTick = (byte) (Game.app.frame % frameInterval(index));
			lastState = index;
		}
	}

	public final void playAttack(int damage, int flags) {
		short[] damageRect = getActionRect(3);
		notifyHit(damageRect, damage, flags);
	}

	/**
	 * Runs only on frame turns. Each active battle actor of another camp whose hit box (rect 2)
	 * overlaps damageRect gets applyHit with this actor's position, mode 0 and no hit rect.
	 */
	public final void notifyHit(short[] damageRect, int damage, int looped) {

		if (isFrameTurn() && damageRect != null) {
			Actor[] actors = GameManager.session.actors;
			for (int i = 0; i < actors.length; ++i) {
				if (actors[i] == null || !actors[i].active 
						|| actors[i].type != 1 || ((BattleActor)actors[i]).camp == camp) {
					continue;
				}
				BattleActor enemy = (BattleActor) actors[i];
				if (AnimationLoader.overlaps(enemy.getActionRect(2), damageRect)) {
					enemy.applyHit(damage, posX, posY, looped, 0, null);
				}
			}
		}
	}

	/**
	 * Center of the target's hit box; null when there is no target or the target has no hit box.
	 */
	public final short[] getTargetCenter() {
		short[] center = null;
		if (target != null) {
			short[] rect = target.getActionRect(2);
			if (rect == null) {
				target.getActionRect(1);
				System.out.println("目标无被击碰撞框!!");
			} else {
				center = new short[2];
				center[0] = (short) (rect[0] + rect[2] / 2);
				center[1] = (short) (rect[1] + rect[3] / 2);
			}
		}

		return center;
	}

	/**
	 * Example: direction 2 with distance 16 from x 100 walks to x 84 in mode 4. For a direction
	 * outside 0 to 3 the target is the current position, so the next update ends the walk.
	 */
	public final void moveStep(int direction, int distance, int resetAfterMove) {
		int mode = 5;
		int x = posX;
		int y = posY;
		if (direction == 2) {
			mode = 4;
			x -= distance;
		} else if (direction == 3) {
			mode = 4;
			x += distance;
		} else if (direction == 0) {
			y += distance;
		} else if (direction == 1) {
			y -= distance;
		}

		startMoveTo(mode, x, y, -1, (byte) 0, resetAfterMove);
	}

	/**
	 * Only the last call's target is kept. savedSpeed records the speed now so that arrival can
	 * restore it.
	 */
	public final void startMoveTo(int moveMode, int targetX, int targetY, int nextAction, byte fromHit, int resetAfterMove) {
		this.moveMode = (byte) moveMode;
		this.targetX = (short) targetX;
		this.targetY = (short) targetY;
		this.nextAction = (byte) nextAction;
		this.moveFlag = fromHit;
		if (fromHit == 2) {
			updateParty((byte) 2);
		}

		this.resetAfterMove = resetAfterMove == 1;
		this.moving = true;
		this.savedSpeed = moveSpeed;
	}

	/**
	 * Type 1 appends the unit found by this id into a copy of the party one slot longer, and does
	 * not look for an existing entry. Type 2 removes the first entry with this id by shifting the
	 * rest down and shrinking the array; removing the last member sets party to null.
	 */
	private void updateParty(byte type) {

		if(type == 1) {
			short id = this.id;
			BattleActor actor = GameManager.findUnitById(id);
			BattleActor newActor = actor;
			if (newActor == null) {
				System.out.println("添加到队伍中的人物不存在！");
			} else {
				BattleActor[] grown;
				if (BattleState.party == null) {
					BattleState.party = new BattleActor[1];
					BattleState.party[0] = newActor;
				} else {

					grown = new BattleActor[BattleState.party.length + 1];
					System.arraycopy(BattleState.party, 0, grown, 0, BattleState.party.length);
					grown[grown.length - 1] = newActor;
					BattleState.party = grown;
				}

				GameManager.printParty();

			}

		} else if(type == 2) {
			boolean isFind = true;
			short id = this.id;
			if (BattleState.party != null) {
				int index = -1;
				for (int i = 0; i < BattleState.party.length; ++i) {
					if (id == BattleState.party[i].id) {
						index = i;
						break;
					}
				}

				if (index >= 0) {
					if (BattleState.party.length == 1) {
						BattleState.party = null;
					} else {
						for (int i = index; i < BattleState.party.length - 1; ++i) {
							BattleState.party[i] = BattleState.party[i + 1];
						}

						BattleActor[] actors = new BattleActor[BattleState.party.length - 1];
						System.arraycopy(BattleState.party, 0, actors, 0, BattleState.party.length - 1);
						BattleState.party = actors;
					}

					GameManager.printParty();
					isFind = false;
				}
			}

			if (isFind) {
				System.out.println("要移除的人物不存在！");
			}
		}
	}

	/**
	 * The same blocked-or-clear choice as startMove, without changing facing or action and without
	 * the sideways nudge; a zero offset does nothing.
	 */
	public final void moveWithCollision(int speed, int direction) {
		long[] amount = AnimationLoader.getFrameBits(direction, speed);
		int dx = LongBits.toInt(amount[0]);
		int dy = LongBits.toInt(amount[1]);
		if (dx != 0 || dy != 0) {
			if (isBlocked(this, getActionRect(1), dx, dy)) {
				moveStepwise(this, dx, dy);
			} else {
				moveBy(this, dx, dy, true);
			}
		}
	}

	/**
	 * Angle from the given point to the bottom center of the hit box, or to the actor position
	 * when there is none.
	 */
	public final int getBackAngle(int x, int y) {
		int angle;
		short[] rect = getActionRect(2);
		if (rect != null) {
			angle = Config.getAngle(x, y, rect[0] + rect[2] / 2, rect[1] + rect[3]);
		} else {
			angle = Config.getAngle(x, y, posX, posY);
			System.out.println("getBackAngle 被攻击碰撞框为空");
		}

		return angle;
	}

	/**
	 * An effectId not found in GameData.positions does nothing. Example: frame top 100 with height
	 * 80 puts the middle at 140; a hit centered at 120 lies between 110 and 130, so the effect
	 * sits 20 higher. Outside that band effectOffsetY keeps its earlier value. The animation is
	 * loaded fresh on every call.
	 */
	public final void playEffect(int effectId, int direction, short[] hitRect) {
		short pathIndex = GameData.indexOfShort(GameData.positions, effectId);
		if (pathIndex >= 0) {
			if (hitRect != null) {
				short[] frameRect = getFrameRect();
				if (hitRect[1] + hitRect[3] / 2 >= frameRect[1] + 10 
						&& hitRect[1] + hitRect[3] / 2 <= frameRect[1] + frameRect[3] / 2 - 10) {
					effectOffsetY = (short) (hitRect[1] + hitRect[3] / 2 - (frameRect[1] + frameRect[3] / 2));
				}
			}

			effectPlayer = AnimationLoader.load(null, "/battle/" + GameData.pathNames[pathIndex], 1, false);
			byte frameFlags = AnimationLoader.toDirection(direction, true);
			effectPlayer.setIndex(frameFlags);
			effectPlayer.setRow(0);
			effectPlaying = true;
		}
	}

	/**
	 * Saves facing and action so update can restore them once skillRepeats reaches zero. If
	 * pending is set, world mode 2 is applied afterwards.
	 */
	public final void startSkill(int index, int repeat, int nextAction, boolean pending) {
		savedFacing = facing;
		savedAction = actionType;
		skillFacing = getFacingByIndex(index);
		skillAction = getActionByIndex(index);
		skillRepeats = repeat;
		skillNextAction = (short) nextAction;
		setDirection(skillFacing);
		setAction(skillAction);
		skillPending = pending;
		skilling = true;
	}

	/**
	 * Indexes past the cursor's action count only print a message.
	 */
	public final void resumeAction(int index) {
		if (index <= cursor.getCount() - 1) {
			setAction(getActionByIndex(index));
			setDirection(getFacingByIndex(index));
		} else {
			System.out.println("换动作超出动画动作长度！");
		}
	}

	/**
	 * Requires a non-null target.
	 */
	public final int getTargetAngle() {
		short[] ownRect = getActionRect(2);
		short[] targetRect = target.getActionRect(2);
		return getAngleTo(ownRect, targetRect);
	}

	/**
	 * Uses box centers only when both rects exist, otherwise the raw positions.
	 */
	public final int getAngleTo(short[] ownRect, short[] targetRect) {
		int x = posX;
		int y = posY;
		int targetX = target.posX;
		int targetY = target.posY;

		if (ownRect != null && targetRect != null) {
			x = ownRect[0] + ownRect[2] / 2;
			y = ownRect[1] + ownRect[3] / 2;
			targetX = targetRect[0] + targetRect[2] / 2;
			targetY = targetRect[1] + targetRect[3] / 2;
		}
		return Config.getAngle(x, y, targetX, targetY);
	}

	public final void setPendingAttack() {
		if (actionType == 3 || actionType == 4) {
			comboReady = true;
		}
	}

	public abstract void setAction(byte action);

	public abstract byte getFacingByIndex(int index);

	public abstract byte getActionByIndex(int index);

	/**
	 * isBlocked reads the result: -1 blocks at once, 1 skips the box-overlap test for that actor,
	 * and any other value falls through to it.
	 */
	public abstract int checkHit(Actor other, short[] box);

	/**
	 * When true, or for actors that are not type 1, isBlocked checks the session block map.
	 */
	public abstract boolean isPassable();

	/**
	 * When true, or for non-type-1 actors, the tile map and the map edges are checked whenever the
	 * session map check did not block.
	 */
	public abstract boolean canMoveOffMap();

	public abstract void applyHit(int damage, int fromX, int fromY, int flags, int mode, short[] hitRect);

	/**
	 * First shrinks dy one pixel at a time toward zero, keeping the full dx, until a move is
	 * clear; then it does the same for dx with the full dy. Example: dy -4 tries -4, -3, -2 and
	 * -1, never 0.
	 */
	private static void moveStepwise(Actor actor, int dx, int dy) {
		short[] box = actor.getActionRect(1);
		int i;
		if (dy < 0) {
			for (i = 0; i > dy; --i) {
				if (!isBlocked(actor, box, dx, dy - i)) {
					moveBy(actor, dx, dy - i, true);
					break;
				}
			}
		} else if (dy > 0) {
			for (i = 0; i < dy; ++i) {
				if (!isBlocked(actor, box, dx, dy - i)) {
					moveBy(actor, dx, dy - i, true);
					break;
				}
			}
		}

		if (dx < 0) {
			for (i = 0; i > dx; --i) {
				if (!isBlocked(actor, box, dx - i, dy)) {
					moveBy(actor, dx - i, dy, true);
					return;
				}
			}
		} else if (dx > 0) {
			for (i = 0; i < dx; ++i) {
				if (!isBlocked(actor, box, dx - i, dy)) {
					moveBy(actor, dx - i, dy, true);
					break;
				}
			}
		}

	}

	/**
	 * With checkBlock false the move is applied unconditionally; the cursor is moved along with
	 * the position.
	 */
	public static void moveBy(Actor actor, int dx, int dy, boolean checkBlock) {
		if (!checkBlock || !isBlocked(actor, actor.getActionRect(1), dx, dy)) {
			actor.posX = (short) (actor.posX + dx);
			actor.posY = (short) (actor.posY + dy);
			actor.cursor.setPosition(actor.posX, actor.posY);
		}

	}

	// 按位移在碰撞框前方生成检测区域，检查其他人物、地图阻挡和地图边界
	public static boolean isBlocked(Actor actor, short[] box, int dx, int dy) {
		boolean blocked = false;
		if (box != null) {
			short[] probe = null;
			if (box != null) {
				// Example: box [10,20,8,12] with dx 3 and dy 0 gives the probe [18,20,3,12]. When
				// both dx and dy are nonzero, two strips are packed one after the other into the
				// 8-value probe.
				if (dx != 0) {
					short[] side = new short[4];
					side[2] = (short) Math.abs(dx);
					side[3] = box[3];
					if (dx > 0) {
						side[0] = (short) (box[0] + box[2]);
					} else {
						side[0] = (short) (box[0] + dx);
					}

					side[1] = (short) (box[1] + dy);

					for (int i = 0; i < side.length; ++i) {
						probe = Config.append(probe, side[i]);
					}
				}

				if (dy != 0) {
					short[] side = new short[4];
					side[2] = box[2];
					side[3] = (short) Math.abs(dy);
					if (dy > 0) {
						side[1] = (short) (box[1] + box[3]);
					} else {
						side[1] = (short) (box[1] + dy);
					}

					side[0] = (short) (box[0] + dx);

					for (int i = 0; i < side.length; ++i) {
						probe = Config.append(probe, side[i]);
					}
				}
			} else {
				System.out.println("生成移动检测碰撞框失败，传入的移动碰撞框为空");
			}

			Object[] skipped = null;
			boolean hit;
			// The first blocking actor leaves the labeled block with hit set to true, which skips
			// the map checks.
			check: {
				if (Game.app.manager != null && GameManager.session != null) {
					for (int i = 0; GameManager.session.actors != null 
							&& i < GameManager.session.actors.length; ++i) {
						Actor other;
						// Ignores this actor itself, inactive actors and type 8.
						if ((other = GameManager.session.actors[i]) != null 
								&& other.active && other.id != actor.id 
								&& other.type != 8) {
							boolean skip = false;
							for (short s = 0; skipped != null && s < skipped.length; ++s) {
								if (other.id == ((Actor) skipped[s]).id) {
									skip = true;
									break;
								}
							}

							if (!skip) {
								if (actor.type == 1) {
									int result;
									if ((result = ((BattleActor) actor).checkHit(other, probe)) == -1) {
										hit = true;
										break check;
									}

									if (result == 1) {
										continue;
									}
								}

								if (AnimationLoader.overlaps(probe, other.getActionRect(1))) {
									hit = true;
									break check;
								}
							}
						}
					}

					if ((actor.type != 1 || ((BattleActor) actor).isPassable())
							&& GameManager.session.checkBlock(probe, 1)) {
						hit = true;
					} else if ((actor.type != 1 || ((BattleActor) actor).canMoveOffMap())
							&& Game.app.manager.menu.tileMap != null) {
						if (Game.app.manager.menu.tileMap.checkBlock(probe, 1)) {
							hit = true;
						} else {
							// Each group of four values in probe is a rectangle that must lie
							// within 0 to mapWidth and 0 to mapHeight.
							for (int i = 0; probe != null && i < probe.length - 3; i += 4) {
								if (probe[i] < 0 || probe[i + 1] < 0 
										|| probe[i] + probe[i + 2] > Game.app.manager.menu.mapWidth 
										|| probe[i + 1] + probe[i + 3] > Game.app.manager.menu.mapHeight) {
									hit = true;
									break check;
								}
							}
							hit = false;
						}
					} else {
						hit = false;
					}
				} else {
					hit = false;
				}
			}
			blocked = hit;
		}

		return blocked;
	}
}
