/*
 * Builds and runs the player's battle hero. The constructor reads the team save text into the
 * stats array (max HP, current HP, max power, current power), speed, difficulty and money, and
 * loads the role animation. loadEquipment then registers the equipped and bag weapons and reads
 * the bag items. Each frame, handleInput turns key state into walking, a double-tap dash or an
 * attack with the melee or spare weapon, and updateHero advances the weapons, the timers
 * (invincibility, infinite power, power regeneration), target tracking and the scripted-battle end
 * check. setAction maps action codes to animation frames through setActionFrame, and
 * getActionByIndex and getFacingByIndex map frames back to actions and facings. The static
 * indicatorAnim is loaded by init after the hero is built, and paint draws it while a target is
 * set.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 战斗单位 - 英雄
 */
public final class BattleHero extends BattleActor
{

	// 扩展动作自动生成武器列表 A
	private static final byte[] weaponCodesA = new byte[]{7, 11, 17};
	// 扩展动作自动生成武器列表 B
	private static final byte[] weaponCodesB = new byte[]{8, 12, 18};
	// 角色属性项名称(下标枚举 0-最大血量：1-当前血量；2-最大体力：3-当前体力 )
	private static final String[] PROPERTIES = new String[]{"最大血量", "当前血量", "最大体力", "当前体力"};

	// 角色属性值: 0-最大血量；1-当前血量；2-最大体力；3-当前体力 
	public int[] stats;
	// 当前武器
	private Entity currentWeapon;
	// 备用武器
	private Entity nextWeapon;
	// 背包中的近战武器
	private BattleAction meleeWeapon;
	// 速度 
	public byte speed;
	
	// 无限体力：持续秒数
	private byte effectSeconds;
	// 无限体力：开始时的系统时间
	private long effectStartTime;
	// 无限体力：当前是否生效
	private boolean effectActive;
	
	// 动作无响应：计数
	private byte idleCounter;
	// 动作无响应：第一次检测到时的系统时间
	private long idleStartTime;
	// 动作无响应：标志位
	private boolean idleFlag;
	
	// 无敌持续时间（毫秒）
	private int invincibleDuration;
	// 开启无敌的时间戳
	private long invincibleStartTime;
	// 是否处于无敌状态
	private boolean invincible;
	// 体力自动回复计时
	private long powerRecoverStart;
	// 可以使用的物品
	private int shortcutItemId;

	// 追踪标志
	private static LevelCursor indicatorAnim;
	// 无敌动画
	private LevelCursor invincibleAnim;
	// 上次方向键按下的时间
	private long lastActionTime;
	// 上次按下的方向
	private int lastDirection;
	// 冲刺中
	private boolean dashing;
	// 难度：1 为困难
	private byte difficulty;
	
	/**
	 * 创建主角角色精灵（读取存档数据）
	 */
	public BattleHero(int lastPosX, int lastPosY, int levelId)
	{
		// 读取存档页面
		String[] pages = new String[]{Config.readText("/data/team.txt")};
		
		// 读取主角基本属性
		String content = Config.between(pages[0], "role:", "roleEnd");
		
		// 取编号
		short id = Config.readShort(content, "编号");
		// 取编号对应索引以配置基本属性
		short index = GameData.indexOfShort(SceneScreen.roleIds, id);
		
		// 当前编号
		id = SceneScreen.roleIds[index];
		BattleState.roleType = SceneScreen.roleGroups[index];
		this.difficulty = Config.getByte(content, "难度");

		// 提取速度配置缓存
		this.speed = Config.getByte(content, "速度");
		// 依然沿用移动速度字段
		moveSpeed = this.speed;
		
		// stats must exist before setup and loadEquipment, because loadEquipment ends with
		// setAction, which reads stats[1] and rejects every action except 10 once HP is zero or
		// below.
		stats = new int[4];
		
		// 最大血量；当前血量与最大血量一致
		this.stats[0] = Config.getInt(content, "血量");
		this.stats[1] = this.stats[0];
		// 最大体力固定为 100；当前体力与最大体力一致
		this.stats[2] = 100;
		this.stats[3] = this.stats[2];

		// Money is kept in the shared BattleState, not on the hero.
		BattleState.money = Config.getInt(content, "金钱");
	
		// 加载人物资源
		LevelCursor cursor = null;
		// 定义人物集合图片名称
		String name = SceneScreen.roleImages[index];
		// 加载人物集合资源
		cursor = AnimationLoader.load(cursor, "/role/" + name, 1, true);
			
		// Registers the hero on the player side with the loaded role animation and the configured
		// speed.
		this.setup( BattleActor.SIDE_PLAYER, cursor, speed, 0, 0, 0, 0 ); 
		
		// 加载装备情况
		this.loadEquipment(pages[0]);
	}
	
	/**
	 * 加载装备情况
	 * @param page 配置内容
	 */
	private void loadEquipment( String page)
	{
		String content = Config.between(page, "curEquip:", "end");
		
		// 提取主角当前装备的武器
		short[] codes = Config.getShorts(content, "武器");
		
		// Each listed code creates, registers and slots (2) a weapon and offers it to
		// setNextWeapon, which replaces the spare only when the id differs. With codes {a, b} and
		// different ids, b ends up as the spare.
		for(int i = 0 ; codes != null && i < codes.length ; i++ )
		{
			Entity weapon = Entity.create(codes[i]);
			Entity.register( weapon );
			weapon.slot = 2;
			
			// 设为备用武器
			this.setNextWeapon(weapon);
		}
		
		// 提取背包武器装备
		short[][] matrix = Config.readShortTable(page, "bagEquip:", "end", "=");
	
		// Each row of the bagEquip table is a list of item codes. Every code is looked up in
		// GameData.itemIds to get its class type, and the matching weapon object is built and
		// registered.
		for(int i = 0 ; i < matrix.length ; i++ )
		{
			// 逐个注册到背包中
			for( int k = 0 ; matrix[i] != null && k < matrix[i].length ; k++)
			{
				// 定位物品具体类
				short idx = GameData.indexOfShort(GameData.itemIds, matrix[i][k]);
				// 类型 1 为近战武器，其余为枪械
				byte classType = GameData.types[idx];
				// Type 1 builds a BattleAction (melee). Every other type builds a Firearm, which
				// later code relies on when it casts non-melee weapons to Firearm.
				if(classType == 1)
				{
					Entity.register( new BattleAction(matrix[i][k] ));
				}
				else
				{
					Entity.register( new Firearm(matrix[i][k]) );
				}
			}
		}
		

		// 加载战斗内背包中道具列表
		BattleState.bagItems = Config.readShortTable(page, "bagItem:", "end", "=");
		// 初始化人物动作：待机
		this.setAction((byte) 0);
	}
	
	
	/**
	 * 绘图
	 * @param g : 图形上下文
	 */
	public final void paint(Graphics g)
	{
		// 绘制动画对象
		this.draw(g);

		// indicatorAnim is static and is loaded only by init, so init must have run before a
		// target can be drawn. For a target that is not type 1, fixY stays 0.
		if( this.target != null )
		{
			// 追踪目标纵向修正
			short fixY = 0x0;

			// 追踪敌人时需要显示血量状态
			if( this.target.type == 1 )
			{
				// 追踪时，敌人血量小于 1/3 使用 2 号帧，1/3-2/3 使用 1 号帧，其余使用 0 号帧
				Enemy enemy = (Enemy) this.target ;

				// Example with maxHp 90: HP below 30 gives frame 2. HP from 30 to 59 gives frame
				// 1, because (90 << 1) / 3 is 60. HP of 60 or more gives frame 0. Integer division
				// truncates both thresholds.
				if( enemy.currentHp < (enemy.maxHp / 3) )
				{
					indicatorAnim.setIndex(0x2);
				}
				else if( enemy.currentHp < ((enemy.maxHp << 1)/3) )
				{
					indicatorAnim.setIndex(0x1);
				}
				else
				{
					indicatorAnim.setIndex(0x0);
				}

				// 敌人纵向修正
				fixY = enemy.getHeadY();
			}
			
			// 设置绘制点
			indicatorAnim.setPosition(this.target.posX, fixY);
			// 指示符绘制
			indicatorAnim.paint(g);

			// 每 2 帧推进一次动画
			if( Game.app.frame % 2 == 0 )
			{
				// Advancing only on even frames plays the indicator at half the game frame rate.
				indicatorAnim.advance(true);
			}
		}
		
		// Debug display: the current HP is drawn in white, centred above the hero's head.
		if( DebugFlags.showHp ) 
		{
			g.setColor(0xffffff);
			g.drawString("血量：" + this.stats[ 1 ] , this.posX, this.getHeadY(), Graphics.BOTTOM |Graphics.HCENTER );
		}
		
		// 无敌状态绘制
		if( invincible && this.invincibleAnim != null )
		{
			// 在角色坐标处绘制
			invincibleAnim.paintAt(g, this.posX, this.posY );
			// 动画进度推进
			invincibleAnim.advance(true);
		}
	}
	
	/**
	 * Runs once per frame in this fixed order: camera, pick-up, weapons, the actor update,
	 * invincibility expiry, target tracking, power regeneration, scripted-battle end check,
	 * infinite-power expiry, shortcut item search, and the low-HP flash.
	 */
	public final void updateHero()
	{
		// 相机取景器刷新坐标
		BattleCamera.refresh();
		// 拾取脚下的地面物品
		GroundItemManager.pickUp(this);
		
		if( this.currentWeapon != null )
		{
			// 更新当前武器
			this.currentWeapon.update();

			// When the spare's id matches the current weapon's id, the spare is not updated a
			// second time. When the ids differ, the spare's own update, such as a reload, keeps
			// progressing.
			if( this.nextWeapon != null )
			{
				// 备用武器与当前武器不同时同步更新
				if( this.currentWeapon.id != this.nextWeapon.id )
				{
					this.nextWeapon.update();
				}
			}
		}
		else if( this.nextWeapon != null )
		{
			// 未持武器时备用枪械照常装填（9 键可在开火前装填）
			this.nextWeapon.update();
		}
		
		// 更新角色本身
		update();
		
		// 当前处于无敌状态
		if( invincible )
		{
			// 是否已经超时
			if( System.currentTimeMillis() - invincibleStartTime >= invincibleDuration )
			{
				// Clearing invincibleAnim stops paint from drawing it and forces a later long
				// invincibility to load it again.
				invincible = false;
				invincibleDuration = 0;
				invincibleStartTime = 0;
				invincibleAnim = null;
			}
		}
		
		// 更新追踪目标
		updateTarget();

		// The first frame below max only records a start time. A later frame at least 100 ms on
		// adds one point and clears the timer, so each point needs a fresh start. Going from 70 to
		// 100 therefore takes 30 cycles, at least 3 seconds.
		if( stats[3]  < stats[2] )
		{
			if( powerRecoverStart == 0 )
			{
				// 记录恢复体力时间
				powerRecoverStart = System.currentTimeMillis();
			}
			else if(System.currentTimeMillis() - powerRecoverStart >= 100)
			{
				// 每 100 毫秒体力恢复 1 点
				stats[3] ++ ;		
				powerRecoverStart = 0 ;
			}
		}

		// The check is skipped while the hero is dead (action 10).
		if( GameManager.paused )
		{
			/**
			 * 脚本战斗模式下，满足结束条件时结束脚本战斗
			 */
			if( this.actionType != 10 )
			{
				// 默认不满足模式条件
				boolean endModeOne = false;
				boolean endModeTwo = false;
				
				// Mode 1 ends when no script events remain and no enemy is active. Mode 2 ends
				// when the route's HP percentage is at or below subMode. Example: 25 of 200 HP is
				// 12 after integer division, so the battle ends if subMode is 12 or more.
				if( GameManager.modeId == 1 )
				{
					// 没有后续脚本，且没有活动的敌人
					endModeOne = !EventSystem.isAvailable() && !Enemy.anyActive();
				}
				else if(GameManager.modeId == 2)
				{
					// 剩余血量百分比小于指定比例
					endModeTwo = GameManager.currentRoute.currentHp * 100 / GameManager.currentRoute.maxHp <= GameManager.subMode;
				}

				// An end condition also requires the camera not to be at its target. On ending,
				// the manager flags are reset and the hero goes back to idle.
				if( ( endModeOne || endModeTwo ) && !BattleCamera.isAtTarget())
				{
					GameManager.resetFlags();
					// 回到待机动作
					this.setAction((byte) 0);
					
					System.out.println("脚本战斗结束！");
				}
			}
		}
		
		// 无限体力到期
		if( effectActive && System.currentTimeMillis() - effectStartTime >= effectSeconds * 1000 )
		{
			effectActive = false;
			// 起作用时间清零
			effectStartTime = 0x0;
			// 持续秒数清零
			effectSeconds = 0x0;
		}
		
		// 脚本战斗中查找可自动使用的道具
		if( BattleState.canUseMedicine && ( this.shortcutItemId <= 0 || Inventory.getStock(this.shortcutItemId) == 0  ))
		{
			for(int i = 0 ; BattleState.bagItems != null && i < BattleState.bagItems.length ; i++ )
			{
				// 定位物品具体类
				short idx = GameData.indexOfShort(GameData.itemIds, BattleState.bagItems[i][0]);
					
				// 提取物品是否可用
				byte result = GameData.itemTypes[idx];
				if( result == 1 ) // 可用
				{
					 // 效果代码为 1 或 2 的道具
					 if( GameData.itemEffects[idx][0] == 1 || GameData.itemEffects[idx][0] == 2 )
					 {
						this.shortcutItemId = BattleState.bagItems[i][0];
						break;
					 }
					
				}
				
			}
		}
			
		// 人物血量过少闪烁屏幕
		if( this.stats[1] <=  this.stats[0] / 4 && Game.app.frame % 4 == 0 )
		{
			Game.app.manager.menu.flash(0x9C0000);
		}
	}
	
	/**
	 * 方向移动：同一方向短时间内按两次时翻滚冲刺
	 * @param direction
	 */
	public final void moveInDirection(int direction)
	{
		// Neither a walk nor a dash starts while the actor cannot act.
		if( !this.canAct()) return ;

		long time = System.currentTimeMillis();

		// 按下 2 次
		if( lastActionTime > 0 && (time - lastActionTime) < 399 && direction == lastDirection )
		{
			int offsetX = 0, offsetY = 0 ;

			// The offset is one moveSpeed step in the pressed direction. It is used only to test
			// whether the path ahead is blocked. Directions other than 2, 5, 1 and 6 leave both
			// offsets at 0.
			if( lastDirection == 2 )
			{
				// 左移动
				offsetX =  -moveSpeed;
			}
			else if( lastDirection == 5)
			{
				// 右移动
				offsetX =  +moveSpeed;
			}
			else if( lastDirection == 1 )
			{
				offsetY =  -moveSpeed;
			}
			else if(lastDirection == 6)
			{
				offsetY =  moveSpeed;
			}

			// dashing is true only while isBlocked runs, and checkHit treats it the same as
			// action 2.
			this.dashing = true;
			
			// 体力足够且不受阻挡时可以冲刺
			if(this.stats[3] >= 30 && !this.isBlocked(this,this.getActionRect(1) ,offsetX, offsetY ))
			{
				this.setAction((byte) 2);
				// 无限体力时不扣除体力
				if(effectActive)
				{
					System.out.println("无限体力中。。。");
				}else{
					this.stats[3] -= 30;
				}
				
			}

			this.dashing = false;		
		}
		else
		{
			// A single press, or a press outside the double-tap window, starts walking.
			this.setAction((byte) 1);
		}

		// The time and direction are recorded on both paths, so a third quick tap is measured
		// against the second tap.
		lastActionTime = time;
		lastDirection = direction;
	}

	/**
	 * 处理键盘输入
	 */
	public final void handleInput()
	{
		// Direction keys are checked in priority order and only the first one held counts. The
		// attack key is read only when no direction key is held.
		if(canAct())
		{
			// -1 means no movement is requested this frame.
			int direction = -1 ;
			
			if( Game.isKeyDown(2))
			{
				direction = 2 ;
			}
			else if(Game.isKeyDown(5)) 
			{
				direction = 3 ;
			}
			else if(Game.isKeyDown(1))
			{
				direction = 1 ;
			}
			else if(Game.isKeyDown(6))
			{
				direction = 0 ;
			}

			// 攻击键：敌人靠近时切换为近战武器，否则使用备用武器
			else if( Game.isKeyDown(8))
			{
				// 尚未缓存近战武器
				if( this.meleeWeapon == null )
				{
					// 查询背包中是否有近战武器
					for(int i = 0 ; BattleState.weapons != null && i < BattleState.weapons.length;i++)
					{
						if( BattleState.weapons[i].type == 1 ) 
						{
							this.meleeWeapon = (BattleAction) BattleState.weapons[i] ;
							break;
						}
					}
				}

				if( this.meleeWeapon != null)
				{

					boolean intersects = false;

					// 测试敌人是否足够近
					for( short i = 0 ; i < Enemy.enemies.size() ; i ++)
					{
						Enemy enemy = (Enemy)Enemy.enemies.elementAt(i);

						if(enemy.actionType != 10 &&  enemy.active && Config.distance(enemy.posX, enemy.posY, this.posX, this.posY ) < 35 )
						{
							intersects = true;
							break;
						}
					}

					if( intersects )
					{
						// 近距离使用近战武器
						equipWeapon(this.meleeWeapon);
					}
					else
					{
						equipWeapon(this.nextWeapon);
					}

				}
				else if( nextWeapon != null)
				{
					equipWeapon(this.nextWeapon);
				}
				else if( this.currentWeapon != null )
				{
					// 没有可用武器时丢下当前武器
					this.currentWeapon = null ;
				}

				// 发射有效
				if( this.currentWeapon != null )
				{
					// The target is refreshed before the facing is chosen, so the hero turns
					// toward the newest target's angle before firing.
					updateTarget();
					// 有追踪目标时朝向目标，否则保持当前朝向
					byte action = this.target != null ? AnimationLoader.toDirection(this.getTargetAngle(), true) : this.facing;
					this.setDirection(action);
					this.currentWeapon.setAiming(true);
					this.currentWeapon.fire();
				}
			}
			else if( this.actionType == 1 )
			{
				// 松开方向键时回到待机
				this.setAction((byte) 0);
			}

			// startMoveDir is called on every frame a direction key is held.
			if( direction >= 0 )
			{
				startMoveDir((byte) direction);
			}

		}
		else
		{
			// 翻滚中继续沿当前朝向移动
			if( this.actionType == 2 )
			{
				this.queueDefaultAction((byte) 2);
				this.startMoveDir(this.facing);
			}
		}

		// 松开攻击键时，武器停止瞄准
		if( !Game.isKeyDown(8) && this.currentWeapon != null )
		{
			this.currentWeapon.setAiming(false);
		}

	}

	/**
	 * 切换武器
	 * @param weapon
	 */
	public final void equipWeapon( Entity weapon )
	{
		// 指定武器非空且不同时更新武器
		if(weapon != null && (this.currentWeapon == null || weapon.id != this.currentWeapon.id ) )
		{
			this.target = null;

			// 取消原先武器的关联
			if( this.currentWeapon != null )
			{
				this.currentWeapon.actor = null ;
			}

			this.currentWeapon = weapon ;
			// 切换到武器装备动作
			this.setAction((byte) 3);

			this.currentWeapon.actor = this;
		}
	}

	/**
	 * 设置备用武器
	 */
	public final void setNextWeapon(Entity entity)
	{
		// The spare changes only for a non-null entity whose id differs from the current spare.
		if( entity != null && (this.nextWeapon == null || entity.id != this.nextWeapon.id )  )
		{
			this.nextWeapon = entity ;
		}
	}
	/**
	 * 备用武器为枪械时装填
	 */
	public final void useNextWeapon()
	{
		// Melee (type 1) is never reloaded. Any other type is cast to Firearm.
		if( nextWeapon != null && nextWeapon.type != 1 )
		{
			((Firearm) nextWeapon).startReload();
		}
	}
	
	/**
	 * 获取备用武器
	 * @return
	 */
	public final Entity getNextWeapon()
	{
		return this.nextWeapon;
	}
	
	/**
	 * 获取当前使用武器
	 */
	public final Entity getCurrentWeapon()
	{
		return this.currentWeapon ;
	}
 
	/**
	 * 获取武器类型
	 * @return
	 */
	public final byte getWeaponType()
	{
		// -1 stands for holding no weapon.
		byte type = -1;

		if( this.currentWeapon != null )
		{
			type = this.currentWeapon.type ;
		}

		// 默认类型为不持有状态
		return type;
	}
	
	/**
	 * 清空武器数据
	 */
	public final void clearAll()
	{
		// Once the references are cleared, the next attack press searches the weapon list for
		// melee again.
		BattleState.weapons = null;

		currentWeapon = null;
		nextWeapon = null;
		meleeWeapon = null;
		
	}
	
	/**
	 * 设置主角动画帧
	 * @param anim 动作编号
	 */
	private void setActionFrame( int anim )
	{
		// Frame layout: actions 0–6 use four frames each (0–27). Actions from 7 start at 28 and
		// use eight frames each. Examples: anim 2 with facing 1 gives 9, and anim 11 with facing 5
		// gives 28 + 32 + 5 = 65.
		if( cursor != null )
		{
			int frame = -1 ;
			
			// 0 - 6 号动作每个占 4 帧
			if( anim <= 6  )
			{
				// Four-frame actions have only four facings, so facings 4–7 fold down by 4. This
				// changes the hero's facing field, not just the frame.
				if( this.facing > 0x3 )
				{
					this.facing -= 0x4;
				}

				frame = (anim << 0x2) + this.facing ;
			}
			else
			{
				// 7 号以后的动作从第 28 帧开始，每个占 8 帧
				frame = 7 * 4  + ((anim - 7) << 0x3) + this.facing ;
			}

			int len = cursor.getCellCount(frame);

			// 该帧没有内容时回退 4 帧
			if( len <= 0 && this.facing > 3 ) 
			{
				this.facing -= 4 ;
				frame -= 4 ;
			}
			
			// The index is set, and the row reset, only when the frame changes, so repeating an
			// action does not restart its animation.
			if( cursor.getIndex() != frame )
			{
				cursor.setIndex(frame);
				cursor.setRow(0);
			}
		}

	}

	/**
	 * 设置主角动作
	 * @param action
	 */
	public final void setAction( byte action )
	{
		// 血量耗尽时只可执行死亡动作
		if( this.stats[ 1 ] <= 0  && action != 10 )
		{
			// Rejected actions leave actionType and the frame unchanged.
			return ;
		}
		
		this.actionType = action;
		
		if(this.actionType == 0)
		{
			// 待机
			this.moveSpeed = speed;
			this.setActionFrame(0);
		}
		else if( this.actionType == 1)
		{
			// 移动
			this.moveSpeed = speed;
			this.setActionFrame(1);
		}
		else if(this.actionType == 2 )
		{
			// 冲刺，需要更快速度
			this.moveSpeed = (byte)(speed * 3 / 2 ) ;
			this.setActionFrame(2);
		}
		else if(this.actionType == 3 )
		{
			// 武器装备动作
			this.setActionFrame(this.currentWeapon.code);
		}
		else if(this.actionType == 4 )
		{
			// 攻击动作
			this.setActionFrame(this.currentWeapon.code + 1);
		}
		else if (this.actionType == 5 )
		{
			// 受伤帧
			this.setActionFrame(3);
		}
		else if (this.actionType == 10 )
		{
			// 死亡帧
			this.setActionFrame(6);
		}
		else if (this.actionType == 12 )
		{
			// 直接使用记录的帧编号
			cursor.setIndex(this.directIndex);
			cursor.setRow(0);
		}

		// 动作切换时重新对齐动画推进节拍
		this.setActionState( this.actionType );
	}

	/**
	 * 根据动画帧获取动作类型
	 * @param frameIndex 动画帧
	 */
	public final byte getActionByIndex(int frameIndex)
	{
		byte action;
		int matchedState;
		
		// Reverses setActionFrame. Example: frame 65 gives 65 / 4 = 16, which is above 7, so the
		// action is 7 + (65 − 28) / 8 = 11. Frames 28–31 give 7 by either formula.
		if( frameIndex  / 4 <= 7 )
		{
			action = (byte) (frameIndex / 4);
		}
		else
		{
			// 7 号以后的动作从第 28 帧开始，每个占 8 帧
			action = (byte) (7 + (frameIndex - 7 * 4 ) / 8);
		}
		
		// The animation number is mapped to an action state: 0–2 stay the same, 3 becomes 5, 4
		// becomes 7, 5 becomes 9 and 6 becomes 10.
		if( action == 1 )
		{
			matchedState = 1;
		}
		else if( action == 2 )
		{
			matchedState = 2;
		}
		else if( action == 0 )
		{
			matchedState = 0;
		}
		else if (  action == 3)
		{
			matchedState = 5;
		}
		else if(action == 4)
		{
			matchedState = 7;
		}
		else if(action == 5)
		{
			matchedState = 9;
		}
		else if (  action == 6)
		{
			matchedState = 10;
		}
		else
		{
			// The search matches a weapon whose code equals the action or is one below it, and
			// equips it as a side effect. Example: action 12 finds a weapon with code 11 and
			// returns 4. A code from list A returns 3. If no weapon matches, 0 is returned.
			if( Config.contains(weaponCodesA,  action) ||Config.contains(weaponCodesB,  action))
			{			 
				Entity weapon = null;

				
				// 查询背包中相应武器
				for(int i = 0 ; BattleState.weapons != null && i < BattleState.weapons.length;i++)
				{
					if( BattleState.weapons[i].code == action ||BattleState.weapons[i].code + 1 == action ) 
					{
						// 找到指定武器装备
						weapon = BattleState.weapons[i] ;
						break;
					}
				}
				

				if( weapon != null ) // 找到了
				{
					// 取对应武器切换
					this.equipWeapon(weapon);

					if( Config.contains(weaponCodesA,  action))
					{
						// 武器装备动作
						return 3 ; 
					}
					else // weaponCodesB
					{
						return 4 ; 
					}
				}
				else
				{
					System.out.println("getWeaponByAct 背包中未找到需要的武器");
					System.out.println("根据动作ID获取状态：操作失败，指定类型的枪械未找到。错误码：" + action);
					return 0 ;
				}
			}
			else
			{
				// 记录帧编号，直接播放该帧
				this.directIndex = (short) frameIndex ;
				
				matchedState = 12;
			}
		}

		return (byte) matchedState;
	}
	
	/**
	 * 根据动画帧获取朝向
	 * @param frameIndex 动画帧
	 * @return
	 */
	public final byte getFacingByIndex(int frameIndex)
	{
		int action ;
		
		// 直接播放帧的动作保持当前朝向
		if( getActionByIndex(frameIndex) == 12 )
		{
			action = this.facing ;
		}
		else
		{
			// Example: frame 65 gives (65 − 20) % 8 = 5, the same facing setActionFrame used to
			// build it. This works because 28 and 20 differ by 8. Frames 28–31 give facings 0–3.
			if( frameIndex  / 4 <= 6 )
			{
				action = frameIndex % 4;
			}
			else
			{
				action =  (frameIndex - 20  ) % 8 ;
			}
		}
		
		return (byte) action ;
	}

	/**
	 * 更新追踪目标
	 */
	private void updateTarget()
	{
		// 没有武器或近战武器无需锁定目标
		if( this.currentWeapon == null || this.currentWeapon.type == 1 )
		{
			return ;
		}

		if( GameManager.session == null )
		{
			return ;
		}
		else if( this.actionType != 4 && this.actionType != 3 )
		{
			// 只有装备和攻击动作下保持追踪
			if( target != null )
			{
				// 取消追踪
				this.target = null;
			}

			return ;
		}
		else
		{
			// 装备动作时检测目标
			if( this.actionType == 3)
			{
				// 已经存在追踪目标
				if( this.target != null)
				{
					// The current target is kept while it still passes isEnemyTarget and is
					// strictly closer than trackingRange.
					int distance = Config.distance(posX, posY, this.target.posX, this.target.posY);

					// 目标依然有效且在射程之内
					if( isEnemyTarget(this.target) && distance < ((Firearm) this.currentWeapon).trackingRange )
					{
						// 依然可以继续保持追踪
						return ;
					}
					else
					{
						// 目标丢失
						this.target = null;
					}
				}

				if( this.target == null)
				{
					// Picks the nearest valid actor within range. A shortest of 0 means nothing
					// has been found yet, and with equal distances the earlier actor stays.
					int shortest = 0 ;

					// 默认不存在
					int index =-1;
					Actor[] actors = GameManager.session.actors;

					// 最近敌人优先
					for(int i = 0 ; actors != null && i < actors.length; i++)
					{
						// 验证是否为可用的追踪对象
						if( !isEnemyTarget(actors[i]))
						{
							continue ;
						}

						// 测试距离
						int distance = Config.distance(posX, posY, actors[i].posX, actors[i].posY);

						if( distance < ((Firearm) this.currentWeapon).trackingRange )
						{
							if( shortest == 0 || distance < shortest )
							{
								index = i ;
								shortest = distance ;
							}
						}
					}

					// 扫描结束
					if( index >= 0 )
					{
						// 设置追踪目标
						this.target =  actors[index] ;
					}

					return ;
				}
			}
		}
	}

	private static boolean isEnemyTarget(Actor actor)
	{
		boolean bool = false;
		// A valid target is type 1, active, on the enemy side, not dead (action 10) and has an
		// action-2 rectangle.
		if(actor != null && actor.type == 1 && actor.active )
		{
			if( ((BattleActor) actor).camp == BattleActor.SIDE_ENEMY )
			{
				Enemy entity = (Enemy) actor;

				if(entity.actionType != 10 && entity.getActionRect(2) != null)
				{
					bool = true;
				}
			}
		}

		return bool;
	}
		
	/**
	 * 角色受伤
	 * @param damage : 伤害值
	 * @param hitX : 用于计算后退方向的 X 坐标
	 * @param hitY : 用于计算后退方向的 Y 坐标
	 * @param damageStep : 后退距离
	 * @param effectId : 特效 ID
	 * @param intersection : 相交矩形区域
	 */
	public final void applyHit( int damage, int hitX, int hitY, int damageStep, int effectId, short[] intersection)
	{
		// Hits are ignored during the hurt action, during invincibility and when the damage is not
		// positive.
		if( actionType !=  5 && !this.invincible && damage > 0 )
		{
			Game.app.manager.menu.flash(0x9C0000);
			
			// 伤害至少为 1，至多当前血量
			int fixDamage = damage ;
			
			// Damage is capped at current HP: with 20 HP a hit of 35 deals 20, so HP ends at 0 and
			// damageTaken grows by 20.
			if( fixDamage <= 0 )
			{
				fixDamage = 1;
			}
			else if(fixDamage > this.stats[1])
			{
				fixDamage = this.stats[1];
			}

			if( CheatFlags.noDamage ) {
				fixDamage = 0;
			}
				
			this.stats[1] -= fixDamage;
			PlayerStats.hp = this.stats[1];
			PlayerStats.damageTaken += fixDamage;
			
			int pos = 0x0;

			// The refill happens before the death check, so with autoHeal set the death branch is
			// not reached.
			if( CheatFlags.autoHeal ) {
				if( this.stats[1] <= 0 )
				{
					this.stats[1] = this.stats[0];
				}
			}
			
			// 计算后退方向
			pos  = getBackAngle( hitX, hitY );
			
			// On death the hero gets no knockback and no invincibility, and the death screen is
			// entered.
			if(this.stats[1] <= 0  && actionType != 10){
				// 取消任何目标追踪
				this.target = null ;
				
				// 血量耗尽则进入死亡动作
				this.setAction((byte) 10);
				
				SceneScreen.enterDeath();
			}
			else
			{
				// While surviving, the 500 ms invincibility and action 5 both block further hits
				// until they end.
				this.setPendingAttack();
			
				// 切换为受伤动作
				this.setAction((byte) 5);

				// 后退 damageStep 点
				this.moveWithCollision(damageStep,pos);

				// 500 毫秒无敌
				this.startInvincible(500);
			}

			// The effect plays in both branches, using the knockback direction.
			playEffect(effectId, pos, intersection );
		}
	}

	/**
	 * 开启无敌状态(超时即为取消状态)
	 */
	public final void startInvincible( int duration )
	{
		// Only durations of 10 seconds or more load the visible animation. Every call restarts the
		// timer from now with the new duration instead of extending it.
		if( duration >= 10000) {
			// 10 秒及以上时加载无敌动画
			this.invincibleAnim = AnimationLoader.load(null, "/battle/invincible.av", -1, false);
			System.out.println("加载无敌动画");	
		}
		
		this.invincibleDuration = duration; 
		this.invincibleStartTime = System.currentTimeMillis();
		this.invincible = true ;
	}
	
	/**
	 * 重置动作无响应计数
	 */
	public final void resetIdle()
	{
		// Clears the idle flag, the idle count and the idle start time together.
		this.idleFlag = false ;
		this.idleCounter = 0x0;
		this.idleStartTime = 0x0;
	}
	
	/**
	 * 返回可使用道具 ID (脚本战斗补血用)
	 * @return
	 */
	public final int getShortcutItemId()
	{
		return this.shortcutItemId ;
	}
	
	/**
	 * 开启无限体力
	 * @param seconds 持续秒数
	 */
	public final void startEffect(int seconds )
	{
		// A repeated call restarts the window from the current time.
		effectActive = true;
		// The byte cast wraps values above 127. For example, 200 becomes −56, and the effect then
		// expires on the next updateHero.
		effectSeconds = (byte) seconds;
		effectStartTime = System.currentTimeMillis();
	}
	
	/**
	 * 恢复属性并回到待机动作
	 */
	public final void resetToIdle()
	{
		// actionType is set directly, so moveSpeed and setActionState are not touched.
		// restoreStats runs first, which makes HP positive before the frame changes.
		restoreStats();
		// 直接返回初始动作
		this.actionType = 0;
		this.setActionFrame(0);
	}
	
	/**
	 * 恢复血量和体力到最大值
	 */
	public final void restoreStats()
	{
		this.stats[1] = this.stats[(0)];
		this.stats[3] = this.stats[(2)];
	}
	
	/**
	 * 检测与敌人的碰撞结果
	 * @param actor 测试对象
	 * @param rectangle 碰撞区域
	 */
	public final int checkHit(Actor actor, short[] rectangle )
	{
		// Returns −1 when a type-22 enemy's action-1 rectangle overlaps the given rectangle, 1 for
		// any other enemy while dashing or in action 2, and 0 otherwise.
		int count = 0;
		if( actor.type == 1 )
		{
			BattleActor entity = (BattleActor) actor ;

			if( entity.camp == BattleActor.SIDE_ENEMY )
			{
				// 22 号类型的敌人按碰撞区域判定
				if( ((Enemy) entity).typeId == 22 ) {

					if( AnimationLoader.overlaps(rectangle, entity.getActionRect(1)))
					{					
						count = -1;
					}
				}
				else
				{
					// 冲刺中撞到敌人
					if( this.actionType == 2 || this.dashing ) {
						count = 1;
					}
				}
			}	
		}
		
		return count ;
	}

	/**
	 * 是否可以越界移动
	 * @return
	 */
	public final boolean canMoveOffMap()
	{
		return true ;	
	}
	
	public final boolean isPassable()
	{
		return true ;
	}
	
	/**
	 * 回复血量（超出上限的部分不计入统计）
	 * @param amount : 回复量
	 */
	public final void healHp( int amount )
	{
		// Only the effective heal is counted. Example: at 90 of 100 HP, a heal of 25 adds 25, then
		// subtracts 15, for a net +10, and HP is capped at 100.
		PlayerStats.overflowHp += amount;
		
		// 加回血后超出恢复上限
		if( this.stats[1] + amount > this.stats[0] )
		{
			// 多出的回血量是无效回血量
			PlayerStats.overflowHp -= ( this.stats[1] + amount - this.stats[0] );
		}
		
		// 回复血量
		this.stats[1] += amount ;
		
		if( this.stats[1] > this.stats[0] )
		{
			this.stats[1] = this.stats[0];
		}
	}
	
	/**
	 * 增加体力
	 * @param value 增加的体力
	 */
	public final void addPower(int value )
	{
		// Current power is capped at max power.
		this.stats[3] += value ;
		
		if( this.stats[3] > this.stats[2]  )
		{
			this.stats[3] = this.stats[2] ;
		}
	}
	
	/**
	 * 获取动作代码
	 * @param typeId : 动作类型
	 * @return
	 */
	public static byte getActionCode(byte typeId)
	{
		// Maps weapon type 1, 3 or 6 to its equip animation code (7, 11 or 17). Any other type
		// gives 0.
		byte code = 0 ;

		if( typeId == 1 )
		{
			code = 7;
		}
		else if( typeId == 3 )
		{
			code = 11;
		}
		else if( typeId == 6 )
		{
			code = 17;
		}
		
		return code ;
	}
	
	/**
	 * 难度：1 为困难（敌人半数受击不硬直，不掉落类型 3 的物品）
	 */
	public final byte difficulty()
	{
		return this.difficulty;
	}
	
	/**
	 * 人物初始化
	 */
	public static void init()
	{
		// The hero is built first and indicatorAnim loaded second, so init must run before paint
		// draws a tracked target.
		BattleHero hero = new BattleHero(0, 0 ,0);
		BattleState.hero = hero ;		
		
		// 追踪标志(战斗所有地方共享)
		indicatorAnim = AnimationLoader.load(null, "/battle/indicator.av", 1, true);
	}

}
