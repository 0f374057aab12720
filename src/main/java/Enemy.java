/*
 * Enemy loads one enemy type's stats from the parallel GameData tables and then runs its per-frame
 * behaviour. On each AI turn updateAi picks one of four courses: attack the hero when it is in
 * range and in front, step toward it, walk to a guard area, or alternate between idling and random
 * wandering. applyHit subtracts defense, decides stagger and knockback, and marks the enemy as
 * chasing; a fatal hit goes to die(), which rolls drops and switches to the wreck action 10.
 * updateAi later removes the wreck from the static enemies list. setAction maps each action code
 * to an animation index through setAnimation.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 敌人类。
 *
 * 负责敌人的 AI、移动、攻击、受击、掉落物生成等逻辑。
 * 通过 GameData 静态表加载数值属性。
 *
 */
public final class Enemy extends BattleActor {

	/** 敌人类型 ID。 */
	public short typeId;
	/** 最大体力。 */
	public int maxHp;
	/** 攻击范围。 */
	private short attackRange;
	/** 最小攻击距离。 */
	private short minRange;
	/** 追击范围。 */
	private short chaseRange;
	/** 攻击力。 */
	public short damage;
	/** 防御力。 */
	private short defense;
	/** 攻击方式（0、-1、-2 为近身攻击，其他为技能 ID）。 */
	private short targetId;
	/** 最小攻击间隔（毫秒）。 */
	private short attackInterval;
	/** 击退抗性（0-10）。 */
	private byte knockbackResist;
	/** 掉落属性。 */
	private byte lootFlag;
	/** 硬直阈值（占最大体力的百分比）。 */
	private byte staggerPercent;
	/** 硬直判定间隔（秒）。 */
	private byte staggerInterval;
	/** 攻击属性码。 */
	private byte attackCode;
	/** 当前体力。 */
	public int currentHp;
	/** 上次攻击时间戳。 */
	private long lastAttackTime;
	/** 死亡时间戳。 */
	private long deathTime;
	/** 硬直累计伤害起始时间。 */
	private long staggerStartTime;
	/** 硬直累计伤害。 */
	private int staggerDamage;

	/** 是否处于追击状态。 */
	private boolean chasing;
	/** 到目标的距离。 */
	private int distance;
	/** 目标角度。 */
	private int targetAngle;
	/** 攻击角度。 */
	private int attackAngle;
	/** 没有目标时移向的区域。 */
	private short[] guardArea;

	/** 当前存活的敌人列表。 */
	public static Vector enemies;

	/**
	 * 创建敌人。
	 *
	 * @param typeId 敌人类型 ID（EnemyID）。
	 * @param x X 坐标。
	 * @param y Y 坐标。
	 * @param direction 初始方向。
	 * @param layer 动画缓存层。
	 */
	public Enemy(int typeId, int x, int y, int direction, int layer) {
		// i is the row used for every GameData lookup below, so each stat table must be aligned by
		// position with enemyIds.
		int i = GameData.indexOfShort(GameData.enemyIds, typeId);
		this.id = BattleState.nextId();
		this.typeId = (short) typeId;
		this.maxHp = GameData.enemyMaxHp[i];
		this.attackRange = GameData.enemyAttackRanges[i];
		this.minRange = GameData.enemyMinRanges[i];
		// Chase range is twice the attack range; for example, attackRange 60 gives chaseRange 120.
		this.chaseRange = (short) (this.attackRange << 1);
		this.damage = GameData.enemyDamages[i];
		this.defense = GameData.defenses[i];
		this.targetId = GameData.targetIds[i];
		this.attackInterval = GameData.attackIntervals[i];
		// Resistance is clamped to 10 so that the knockback factor (10 - knockbackResist) in
		// applyHit does not go below zero for large table values; a table value of 15 becomes 10,
		// which means no knockback.
		this.knockbackResist = GameData.knockback[i] > 10 ? 10 : GameData.knockback[i];
		this.lootFlag = GameData.lootFlags[i];
		this.staggerPercent = GameData.staggerPercents[i];
		this.staggerInterval = GameData.staggerIntervals[i];
		this.attackCode = GameData.attackCodes[i];
		currentHp = maxHp;
		LevelCursor cursor = AnimationLoader.load(null, "/enemy/" + GameData.enemyAnimations[i], layer, true);
		setup(SIDE_ENEMY, cursor, GameData.enemySpeeds[i], x, y, 0, direction);
		// The hero is the starting target.
		this.target = BattleState.hero;
	}

	/**
	 * 每帧 AI 决策：追击、攻击、巡逻。
	 *
	 * 优先检查攻击目标是否在射程内，
	 * 其次检查是否需要追击，
	 * 最后游荡或待机。
	 */
	public final void updateAi() {
		// update() runs on every call, even while the freezeAi cheat is on, so only the decision
		// making below is skipped.
		update();
		if (CheatFlags.freezeAi) return;
		// A wreck waits until its death animation reaches the last row and 2000 ms have passed
		// since die() set deathTime. It is then handed to the session and dropped from enemies;
		// the return keeps wrecks out of all AI.
		if (this.actionType == 10) {
			// 死亡后播放完毕延迟退场
			if (this.cursor != null && this.cursor.getRow() >= this.cursor.getRowLength() - 1 && System.currentTimeMillis() - this.deathTime >= 2000L) {
				if (GameManager.findUnitById(this.id) != null) {
					GameManager.session.spawnActive(this);
				} else {
					GameManager.session.spawnActive(this);
				}
				enemies.removeElement(this);
			}
			return;
		}
		// Outside the overworld, or when menus are blocked, the enemy is forced to idle.
		if (!GameManager.canOpenMenu() || !GameManager.isOverworld()) {
			setAction((byte) 0);
			return;
		}
		if (!isFrameTurn()) {
			return;
		}
		// Actions 4, 11 and 12 skip the decision step so they can play through; the attack itself
		// is still handled further down.
		if (this.actionType != 4 && this.actionType != 11 && this.actionType != 12) {
			// 正常 AI 决策流程
			Enemy self = this;

			// 检测玩家是否在攻击范围内
			boolean playerInRange = false;
			// Only a type 1 target that is not a wreck is considered; the cast to BattleActor
			// relies on that type check.
			if (self.target.type == 1 && ((BattleActor) self.target).actionType != 10) {
				self.distance = Config.distance(self.posX, self.posY, self.target.posX, self.target.posY);
				// Inside minRange the target counts as in range whatever the facing.
				if (self.distance > self.minRange) { // 在最小攻击距离之外时才检测攻击范围
					// 在普通攻击范围内
					if (self.distance <= self.attackRange) {
						Actor targetActor = self.target;
						Enemy entity = self;
						// 判断攻击目标是否在正面扇形范围内。
						// 在 x,y 坐标系内，y 值越大，在屏幕上就越靠下，所以和数学中的位置刚好上下颠倒了。
						boolean isInFrontArea = false;
						// Each facing covers a 90 degree sector: facing 0 covers 45 to 134, facing
						// 1 covers 225 to 314, facing 2 covers 135 to 224, and facing 3 covers
						// below 45 or 315 to 359. A target at angle 100 is in front for facing 0
						// but not for facing 2.
						int angle = Config.getAngle(entity.posX, entity.posY, targetActor.posX, targetActor.posY);
						if (entity.facing == 0) {
							if (angle >= 45 && angle < 135) isInFrontArea = true;
						} else if (entity.facing == 1) {
							if (angle >= 225 && angle < 315) isInFrontArea = true;
						} else if (entity.facing == 2) {
							if (angle >= 135 && angle < 225) isInFrontArea = true;
						} else if (entity.facing == 3) {
							if (angle < 45 || (angle >= 315 && angle < 360) || angle == 0) isInFrontArea = true;
						}
						if (isInFrontArea) {
							playerInRange = true;
						}
					}

					// 若已经在追击并且处于追击范围内，也视为在范围内。
					// 超过追击范围就会脱离追击。
					if (!playerInRange && self.chasing && self.distance < self.chaseRange) {
						playerInRange = true;
					} else if (!playerInRange) {
						// chasing is only set true in applyHit, so once the target leaves the
						// front sector and chaseRange, the enemy stops pursuing until it is hit
						// again.
						self.chasing = false;
					}
				} else {
					// 在最小攻击距离之内
					playerInRange = true;
				}
			}

			if (playerInRange) {
				// 玩家在攻击范围内
				boolean targetInRange = false;
				// The attack animation for a direction is 28 + direction, because setAnimation
				// places action 6 at 20 + (6 - 5) * 8 = 28.
				byte targetAnimation = AnimationLoader.toDirection(self.getAngleTo(null, null), false);
				short[] attackBox = self.findAttackBoxes(28 + targetAnimation);
				// With no attack boxes, targetInRange stays false, so the enemy walks toward the
				// target instead.
				if (attackBox != null) {
					if (self.targetId == 0) {
						// targetId 0 and -1 test against the target's rect kind 2, and -2 tests
						// against rect kind 1.
						if (AnimationLoader.overlaps(attackBox, self.target.getActionRect(2))) {
							targetInRange = true;
						}
					} else if (self.targetId == -1) {
						if (AnimationLoader.overlaps(attackBox, self.target.getActionRect(2))) {
							targetInRange = true;
						}
					} else if (self.targetId == -2) {
						if (AnimationLoader.overlaps(attackBox, self.target.getActionRect(1))) {
							targetInRange = true;
						}
					} else {
						// Other ids are skill ids; the distance is compared with skillRange at the
						// skill's position in targetList.
						short magicIndex = GameData.indexOfShort(GameData.targetList, self.targetId);
						if (self.distance <= GameData.skillRange[magicIndex]) {
							targetInRange = true;
						}
					}
				}
				// 目标可被攻击时朝向该方向
				if (targetInRange) {
					self.setDirection(targetAnimation);
				}
				if (targetInRange) {
					// 目标在攻击范围内
					if (self.canAct()) {
						// 播放攻击动作
						boolean shouldAttack = false;
						// Melee waits until the current animation reaches its last row, while -1
						// and -2 attack at once.
						if (self.targetId == 0) { // 近身攻击，等当前动画播放完毕
							if (self.cursor.getRow() >= self.cursor.getRowLength() - 1) {
								shouldAttack = true;
							}
						} else if (self.targetId == -1) {
							shouldAttack = true;
						} else if (self.targetId == -2) {
							shouldAttack = true;
						} else { // 发起远程攻击
							// 计算远程攻击的发射角度
							self.targetAngle = self.getTargetAngle();
							self.setDirection(AnimationLoader.toDirection(self.targetAngle, false));
							// Ranged shots are throttled: with attackInterval 1500, a new shot
							// needs 1.5 s since lastAttackTime.
							if (System.currentTimeMillis() - self.lastAttackTime >= self.attackInterval) {
								short[] attackBox2 = self.findAttackBoxes(28 + self.facing);
								Enemy enemy2 = self;
								int angle = 0;
								if (attackBox2 == null) {
									// With no attack box the angle stays 0, and the attack still
									// starts.
									System.out.println("Enemy 计算远程攻击角度失败，攻击框为空");
								} else {
									int targetX = 0;
									int targetY = 0;
									attackBox2 = BattleCamera.getAimPoint(enemy2.facing, attackBox2);
									targetX = enemy2.target.posX;
									// The default aim point is the target position raised by half
									// its bounds height. The centre of rect kind 2 replaces it
									// when that rect exists; for example, {100,50,20,40} gives
									// (110,70).
									targetY = enemy2.target.posY - ((Actor) enemy2.target).cursor.getBounds()[3] / 2;
									short[] shadowBounds = null;
									if ((shadowBounds = enemy2.target.getActionRect(2)) != null) {
										// 取目标判定框的中心
										targetX = shadowBounds[0] + shadowBounds[2] / 2;
										targetY = shadowBounds[1] + shadowBounds[3] / 2;
									}
									angle = Config.getAngle(attackBox2[0], attackBox2[1], targetX, targetY);
								}
								// The stored angle is what fireShot receives while action 4 runs.
								self.attackAngle = angle;
								shouldAttack = true;
							}
						}
						if (shouldAttack) {
							self.setAction((byte) 4); // 攻击
						}
					}
				} else {
					// 向目标移动
					self.targetAngle = self.getAngleTo(null, null);
					// The target is in range but not reachable by the attack yet, so the enemy
					// steps toward it.
					self.startMove(self.targetAngle);
				}
			} else {
				// 目标不在攻击范围内
				if (self.guardArea != null) {
					// The enemy heads for the centre of the guard rectangle; {0,0,100,60} gives
					// (50,30).
					self.targetAngle = Config.getAngle(self.posX, self.posY, self.guardArea[0] + self.guardArea[2] / 2, self.guardArea[1] + self.guardArea[3] / 2);
					self.startMove(self.targetAngle);
				} else {
					// 随机移动或待机
					if (self.actionType == 0) { // 待机
						// 检查随机移动时间条件
						boolean conditionMet = false;
						// Idle lasts until the animation ends, or, when there is an attack
						// interval, four times that interval since lastAttackTime; an interval of
						// 500 gives a 2000 ms wait.
						if (self.attackInterval <= 0) {
							// 没有攻击间隔，等当前动画播放完毕
							if (self.cursor.getRow() >= self.cursor.getRowLength() - 1) {
								conditionMet = true;
							}
						} else {
							// 有攻击间隔，等待四倍攻击间隔
							if (System.currentTimeMillis() - self.lastAttackTime >= self.attackInterval << 2) {
								conditionMet = true;
							}
						}
						if (conditionMet) {
							self.setDirection(AnimationLoader.randomBetween(0, 3));
							self.setAction((byte) 1); // 开始随机移动
						}
					} else if (self.actionType == 1) { // 随机移动中
						// A wander lasts one play of the move animation. Resetting lastAttackTime
						// then restarts the idle wait.
						if (self.cursor.getRow() >= self.cursor.getRowLength() - 1) {
							self.setAction((byte) 0); // 结束移动，切换为待机
							self.lastAttackTime = System.currentTimeMillis();
						} else {
							self.startMoveDir(self.facing);
						}
					} else {
						self.setAction((byte) 0); // 从其他动作切换为待机
					}
				}
			}
		}
		// 处理攻击（actionType == 4）
		if (this.actionType == 4) {
			if (this.actionType == 4) {
				// playAttack is called on every turn while the action stays 4.
				if (this.targetId == 0) { // 近身攻击
					playAttack(this.damage, this.attackCode);
				} else if (this.targetId == -1 || this.targetId == -2) {
					playAttack(this.damage, this.attackCode);
					// For -1 and -2, reaching the last row of the attack calls die(), so the enemy
					// becomes a wreck after a single attack.
					if (this.cursor.getRow() >= this.cursor.getRowLength() - 1) {
						die();
					}
				} else { // 释放技能攻击
					short magicIndex = GameData.indexOfShort(GameData.targetList, this.targetId);
					short type = GameData.skillType[magicIndex];
					// The same skillRange entry used as the reach test above is passed to fireShot
					// as the animation id.
					short animationId = GameData.skillRange[magicIndex];
					// 获取敌人锚点的实际坐标
					short[] actionBoxRect = this.getActionRect(3);
					// A shot is fired only when rect kind 3 exists; it is placed at that rect's
					// aim point.
					if (actionBoxRect != null) {
						actionBoxRect = BattleCamera.getAimPoint(this.facing, actionBoxRect);
						BattleCamera.fireShot(type, this.damage, SIDE_ENEMY, this.attackCode, animationId, actionBoxRect[0], actionBoxRect[1], this.attackAngle, this, this.target);
					}
				}
			}
			// 动作播放到最后一帧时，再录入时间
			if (this.cursor.getRow() >= this.cursor.getRowLength() - 1) {
				this.lastAttackTime = System.currentTimeMillis();
			}
		} else if (this.actionType == 11) {
			// 动作播放完毕后回到待机
			if (this.cursor.getRow() >= this.cursor.getRowLength() - 1) {
				setAction((byte) 0);
			}
		}
	}


	/**
	 * 绘制敌人；调试开关打开时显示当前体力。
	 *
	 * @param g 图形上下文。
	 */
	public final void paintWithHp(Graphics g) {
		draw(g);
		if(DebugFlags.showHp){
			g.setColor(0x00FFFFFF); // 白色字体
			// The HP text is drawn centred, with its bottom edge at the head.
			g.drawString("血量：" + this.currentHp, this.posX, this.getHeadY(), Graphics.HCENTER | Graphics.BOTTOM);
		}
	}
	/**
	 * Actions 0 to 4 use four indices each (0 to 19), folding a facing above 3 down by 4. From
	 * action 5 on, each action uses eight indices starting at 20. Action 1 with facing 2 gives 6;
	 * action 6 with facing 5 gives 33, and if index 33 has no cells it falls back to 29 with
	 * facing 1.
	 */
	private void setAnimation(int animationFrame) {
					  if (this.cursor != null) {
									// 根据动作编号和方向计算动画索引
									int newCacheIndex;
									if (animationFrame <= 4) {
													// 动作 0-4：每个动作占 4 个索引
													if (this.facing > 3) {
																	this.facing = (byte) (this.facing - 4);
													}
													newCacheIndex = (animationFrame << 2) + this.facing;
									} else {
													// 动作 5 起：从 20 开始，每个动作占 8 个索引
													newCacheIndex = 20 + ((animationFrame - 5) << 3) + this.facing;
									}
									if (this.cursor.getCellCount(newCacheIndex) <= 0 && this.facing > 3) {
													this.facing = (byte) (this.facing - 4);
													newCacheIndex = newCacheIndex - 4;
									}
									// The cursor restarts only when the index changes, so
									// repeating an action does not restart its animation.
									if (this.cursor.getIndex() != newCacheIndex) {
													this.cursor.setIndex(newCacheIndex);
													this.cursor.setRow(0);
									}
					  }
	}

	/**
	 * 设置行动类型。
	 *
	 * 行动类型：0=待机, 1=移动, 4=攻击, 5=受击, 10=死亡。
	 * 动画索引变更时才重新切换动画。
	 *
	 * @param newAction 新行动类型。
	 */
	public final void setAction(byte newAction) {
					  // Once HP is 0, only the wreck action is accepted, so a dead enemy cannot be
					  // put back into another action.
					  if (this.currentHp <= 0 && newAction != 10) return;

					  this.actionType = newAction;
					  // The mapping is 0 to 0, 1 to 1, 11 to 2, 3 to 5, 4 to 6, 5 to 3 and 10 to
					  // 4. Action 12 reuses directIndex recorded by getActionByIndex, and any
					  // other value reaches setActionState without changing the animation.
					  if (this.actionType == 0) { //待命
									setAnimation(0);
					  } else if (this.actionType == 1) { //移动
									setAnimation(1);
					  } else if (this.actionType == 11) {
									setAnimation(2);
					  } else if (this.actionType == 3) {
									setAnimation(5);
					  } else if (this.actionType == 4) { //攻击
									setAnimation(6);
					  } else if (this.actionType == 5) { //受击
									setAnimation(3);
					  } else if (this.actionType == 10) { //残骸
									setAnimation(4);
					  } else if (this.actionType == 12) {
									// 直接使用记录的动画索引
									this.cursor.setIndex(this.directIndex);
									this.cursor.setRow(0);
					  }
					  setActionState(this.actionType);
	}

	/**
	 * 根据动画帧索引反查行动类型。
	 *
	 * 规则与 setAnimation() 互逆。
	 *
	 * @param animFrame 动画帧索引。
	 * @return 对应的行动类型。
	 */
	public final byte getActionByIndex(int animFrame) {
					  // Indices 0 to 23 give index / 4, and larger ones give 5 + (index - 20) / 8.
					  // So 6 gives 1 (move), 21 gives 5 (action 3), 28 gives 6 (action 4), and 36
					  // gives 7, which is recorded as a custom index with action 12.
					  int pass = 0;
					  if (animFrame/4 <= 5) {//每个动作占 4 个索引
									pass = animFrame / 4;
					  }else {
									pass = 5 + (animFrame-12 - 8) / 8; //从20开始，每个动作占 8 个索引
					  }
					  byte actionType = (byte)pass;
					  if (actionType == 1) { //移动
									return 1;
					  } else if (actionType == 2) {
									return 11;
					  } else if (actionType == 0) { //待命
									return 0;
					  } else if (actionType == 3) { //受击
									return 5;
					  } else if (actionType == 4) { //残骸
									return 10;
					  } else if (actionType == 5) {
									return 3;
					  } else if (actionType == 6) { //攻击
									return 4;
					  } else {
									//记录自定义动画索引
									this.directIndex = (short)animFrame;
									return 12;
					  }
	}

	/**
	 * 根据动画索引反查方向。
	 *
	 * @param animFrame 动画帧索引。
	 * @return 方向。
	 */
	public final byte getFacingByIndex(int animFrame) {
					  byte pass = this.facing;
					  // This call also writes directIndex when the index is custom.
					  if (getActionByIndex(animFrame) == 12) {
									//自定义动画索引
									//方向不好计算，只能靠身体朝向
									return pass;
					  }
					  // Indices 0-19 take index % 4; above that (index - 12) % 8, so 28 gives
					  // direction 0 and 31 gives direction 3.
					  if (animFrame/4 <= 4) {
									// Index 33 gives (33 - 12) % 8 = 5.
									pass = (byte)(animFrame%4);
					  } else {
									pass = (byte)((animFrame-12) % 8);
					  }
					  return pass;
	}

	public final short[] getBounds() {
		return super.getBounds();
	}

	/**
	 * 收集指定动画各帧的判定框数据。
	 *
	 * @param animIndex 目标动画。
	 * @return 合并后的判定框数据，没有时为 null。
	 */
	private short[] findAttackBoxes(int animIndex) {
					  short[] collision = null;
					  // The kind 3 rects of every cell of the animation are appended value by
					  // value into one flat array; two cells of four values each give eight. The
					  // result is null when no cell has any.
					  for (int i = 0; i < this.cursor.getCellCount(animIndex); i++) {
									short[] partialBoxes = this.getRectOf(animIndex, i, 3);
									if (partialBoxes != null) {
													for (int j = 0; j < partialBoxes.length; j++) {
																	collision = Config.append(collision, partialBoxes[j]);
													}
									}
					  }
					  return collision;
	}

	/**
	 * 处理被攻击。
	 *
	 * 扣除防御力后计算实际伤害，执行硬直检测和击退位移。
	 * 受击后仍存活时会将 chasing 设为 true。
	 *
	 * @param rawDamage 原始伤害值。
	 * @param fromX 攻击来源 X 坐标。
	 * @param fromY 攻击来源 Y 坐标。
	 * @param knockback 击退距离。
	 * @param hitType 受击效果参数。
	 * @param strokePartial 命中判定框。
	 */
	public final void applyHit(int rawDamage, int fromX, int fromY, int knockback, int hitType, short[] strokePartial) {
		// Hits on a wreck, on an unhittable enemy, or with non-positive raw damage are ignored
		// entirely.
		if (this.actionType == 10 || !this.hittable || rawDamage <= 0) return;
		// Raw 30 against defense 12 leaves 18. If defense is at least the raw damage, nothing
		// below runs, not even chasing.
		int finalDamage = rawDamage - defense;
		// 作弊模式一击必杀
		if(CheatFlags.oneHitKill)finalDamage = currentHp;
		if (finalDamage > 0) {
			// 受保护的目标体力不低于设定比例
			if (GameManager.paused && GameManager.modeId == 2 && GameManager.currentRoute != null && this.equals(GameManager.currentRoute)) {
				// The protected floor works like this: with maxHp 200, subMode 25 and currentHp
				// 80, the limit is 30, so HP stops at 50.
				int limit = this.currentHp - this.maxHp * GameManager.subMode / 100;
				if (finalDamage > limit) finalDamage = limit;
			}
			// Damage is clamped to the current HP so HP does not drop below zero.
			finalDamage = finalDamage > currentHp ? this.currentHp : finalDamage;
			this.currentHp -= finalDamage;
			// 计算受击角度
			int hitAngle = getBackAngle(fromX, fromY);
			if (this.currentHp <= 0) {
				// 死了
				die();
			} else {
				// 硬直计算判定
				boolean stagger = true;
				// With staggerPercent 0, every surviving hit staggers. Otherwise damage adds up
				// within a window of staggerInterval seconds. With maxHp 200, a 20 percent
				// threshold and a 3 s window, a first hit of 15 gives 7 percent (no stagger); a
				// second hit of 30 inside the window makes 45, which is 22 percent, so the enemy
				// staggers and the counter resets.
				if (this.staggerPercent > 0) {
					// 在硬直间隔内累计伤害，达到最大体力的阈值比例时才硬直
					if (this.staggerStartTime == 0) {
						this.staggerStartTime = System.currentTimeMillis();
					} else if (System.currentTimeMillis() - this.staggerStartTime >= this.staggerInterval * 1000) {
						// 满足时间更新条件
						this.staggerStartTime = System.currentTimeMillis();
						this.staggerDamage = 0;
					}
					this.staggerDamage = this.staggerDamage + finalDamage;
					if (this.staggerDamage * 100 / this.maxHp >= this.staggerPercent) {
						this.staggerStartTime = 0;
						this.staggerDamage = 0;
					} else {
						stagger = false;
					}
				}
				// 困难模式有一半几率不硬直
				if (BattleState.hero.difficulty() == 1) {
					byte pass = (byte) AnimationLoader.randomBetween(0, 100);
					if (pass < 50) stagger = false;
				}
				if (stagger) {
					setPendingAttack();
					setAction((byte) 5); // 受击
					// Refreshing lastAttackTime also delays the next ranged shot and the next
					// wander.
					this.lastAttackTime = System.currentTimeMillis();
					if (this.moveSpeed != 0) {
						// 计算击退效果
						this.moveWithCollision(knockback * (10 - knockbackResist) / 10, hitAngle);
					}
				}
				this.chasing = true; // 被攻击后，无论有无硬直，都会立即追击目标
			}
			// The effect plays for any positive damage, including a killing hit.
			super.playEffect(hitType, hitAngle, strokePartial);
		}
	}

	/**
	 * 敌人死亡处理。
	 *
	 * 生成掉落物、播放死亡动画、记录击杀。
	 * 以不可攻击的残骸形式保留在地图上。
	 */
	private void die() {
					  // Setting HP to 0 first makes setAction refuse every action except the
					  // wreck.
					  this.currentHp = 0;
					  Enemy enemy = this;
					  short i = GameData.indexOfShort(GameData.enemyIds, enemy.typeId);
					  // Each drop entry is rolled on its own, so several items can drop; an entry
					  // with tileGrid value 30 drops on a roll below 30.
					  for (int j = 0; GameData.grid[i] != null && j < GameData.grid[i].length; j++) {
									// 判定是否触发掉落
									int pass = AnimationLoader.randomBetween(0, 100);
									if (pass < GameData.tileGrid[i][j]) {
													short[] droppedItem = AnimationLoader.dropById(GameData.grid[i][j]);
													// On difficulty 1 with lootFlag 0, drops whose first
													// field is 2 and whose item type is 3 are skipped.
													if (enemy.lootFlag == 0 && BattleState.hero.difficulty() == 1 && droppedItem[0] == 2) {
																	// 困难模式下跳过类型为 3 的物品掉落
																	short weaKind = GameData.indexOfShort(GameData.itemIds, droppedItem[1]);
																	if (GameData.itemTypes[weaKind] == 3) continue;
													}
													GroundItemManager.spawn(droppedItem, enemy.posX, enemy.posY, true);
									}
					  }
					  setAction((byte) 10); // 残骸
					  GameManager.session.retire(this);
					  // deathTime starts the 2000 ms removal wait in updateAi.
					  this.deathTime = System.currentTimeMillis();
					  PlayerStats.recordKill(this.typeId);
	}

	/**
	 * 检测攻击命中。
	 *
	 * 类型 22 的敌人与阵营相符的单位判定框重叠时返回 -1。
	 *
	 * @param other 检测对象。
	 * @param otherBox 检测对象的相应判定框。
	 * @return 检测结果：-1 或 0。
	 */
	public final int checkHit(Actor other, short[] otherBox) {
					  // Only a type 22 enemy overlapping the rect kind 1 of a same-camp battle
					  // actor yields -1; every other case yields 0.
					  int pass = 0;
					  if (other.type == 1) {
									BattleActor unitCast = (BattleActor) other;
									if (this.typeId == 22 && unitCast.camp == this.camp) {
													if (AnimationLoader.overlaps(otherBox, unitCast.getActionRect(1))) {
																	pass = -1;
													}
									}
					  }
					  return pass;
	}

	/**
	 * 是否参与碰撞。
	 *
	 * 类型 22 的敌人返回 false。
	 *
	 * @return 是否参与碰撞。
	 */
	public final boolean isPassable() {
					  // Only type 22 returns false.
					  if (this.typeId == 22) {
									return false;
					  }
					  return true;
	}

	/**
	 * 是否可移出地图。
	 *
	 * 类型 22 的敌人返回 false。
	 *
	 * @return 是否可移出地图。
	 */
	public final boolean canMoveOffMap() {
					  if (this.typeId == 22) {
									return false;
					  }
					  return true;
	}

	/**
	 * 设置最小攻击距离。
	 *
	 * 到达该距离后停止靠近。
	 *
	 * @param minRange 最小攻击距离（像素）。
	 */
	public final void setMinRange(int minRange) {
					  // The value is cast to short, so values beyond the short range wrap.
					  this.minRange = (short)minRange;
	}

	/**
	 * 设置没有目标时移向的区域。
	 *
	 * @param guardArea 区域矩形。
	 */
	public final void setGuardArea(short[] guardArea) {
					  // The rectangle is read as x, y, width, height in updateAi; passing null
					  // returns the enemy to idling and wandering.
					  this.guardArea = guardArea;
	}

	/**
	 * 是否有敌人存活。
	 *
	 * @return 是否存在未死亡的敌人。
	 */
	public static boolean anyActive() {
					  boolean pass = false;
					  // Wrecks stay in the list until their removal delay ends, so liveness is
					  // tested by action type rather than list size; an empty list gives false.
					  for (int i = 0; i < enemies.size(); i++) {
									Enemy unitItem = (Enemy)enemies.elementAt(i);
									if (unitItem.actionType != 10) {
													pass = true;
													break;
									}
					  }
					  return pass;
	}

	/**
	 * 注册敌人到状态表。
	 *
	 * @param enemy 敌人实例。
	 */
	public static void addEnemy(Enemy enemy) {
					  // The enemy is registered with the session and added to the list; updateAi
					  // removes it later, after death.
					  GameManager.session.register(enemy);
					  Enemy.enemies.addElement(enemy);
	}
}
