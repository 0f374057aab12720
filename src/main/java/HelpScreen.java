/*
 * HelpScreen shows help pages read from tab-separated rows between the help markers in
 * /data/help.txt. The first column becomes a title and the second its text, both stored at the
 * same index. In state 0 the titles are listed; in state 1 the selected page is shown in a text
 * panel. paint and onKey share the state field and the menu's selected index.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 游戏帮助界面。
 *
 * 从 help.txt 读取各页标题与正文，
 * ItemGrid 列出标题，TextPanel 显示选中页正文。
 */
public final class HelpScreen extends StatusBar {

	/** 子状态：0=菜单列表，1=正文展示。 */
	private byte state;
	private ItemGrid menu;
	private TextPanel textPanel;
	/** 基本帮助候选标题。 */
	private String[] titles;
	/** 基本帮助候选内容。 */
	private String[] contents;

	/**
	 * 创建游戏帮助。
	 */
	public HelpScreen() {
		super();
		// Each row needs at least two columns, because both columns are read.
		String[][] texts = Config.parseTable(Config.readText("/data/help.txt"), "help:", "helpEnd", null, "\t");
		// 从基本文本中取出
				  for (int i = 0; i < texts.length; i++) {
								this.titles = Config.append(this.titles, texts[i][0]);
								this.contents = Config.append(this.contents, texts[i][1]);
				  }

		int menuX = getContentX() + 5;
		// The width leaves equal margins on both sides.
		int menuWidth = Game.app.screenWidth - (menuX << 1);
		byte menuY = getNextY();
		int menuHeight = Game.app.screenHeight - getNextY() - getBottomBarHeight();

		this.menu = new ItemGrid((byte)1, menuX, menuY, menuWidth, menuHeight, 5, Config.lineHeight + 10, 17);
										  this.menu.setItems(this.titles);

		this.textPanel = new TextPanel((byte)1, menuX, menuY, menuWidth, menuHeight, 0);
	}

	/**
	 * 绘制帮助界面。
	 * <p>状态 0：绘制标题列表。</p>
	 * <p>状态 1：绘制文本展示框。</p>
	 *
	 * @param g 图形上下文。
	 */
	public final void paint(Graphics g) {
					  drawBackground(g);
					  render(g); //绘制状态栏
					  if (this.state == 0) {
						  				  // 绘制菜单列表
									drawText(g, "游戏帮助");
									this.menu.paint(g);
					  } else if (this.state == 1) {
									// The menu index is valid for titles because titles and
									// contents are filled in the same loop.
									drawText(g, this.titles[this.menu.getSelectedIndex()]);
									this.textPanel.paint(g);
									// update() is called on every paint, which keeps advancing the
									// typed-out text.
									this.textPanel.update();//继续吐字
					  }
					  drawBottomBar(g, (byte) 2);
	}

	/**
	 * 处理按键。
	 * <p>状态 0：上/下切换标题，确定进入帮助页，取消返回。</p>
	 * <p>状态 1：取消返回菜单。</p>
	 *
	 * @param key 按键码。
	 */
	public final void onKey(int key) {
								  if (this.state == 0) {
								  // keyOk or code 8 opens the selected page; codes 1 and 6 move
								  // the selection; back fires the callback.
								  if (key == KeyCodes.keyOk || key == 8) {
												this.textPanel.show(this.contents[this.menu.getSelectedIndex()], "|", 20, 0xFFFFFF);
												this.state = 1; //切换到正文展示
								  } else if (key == 1 || key == 6) { //上下键可以上下移动选择
												this.menu.moveCursor(key, true);
								  } else if (key == KeyCodes.keyBack) {// 退出帮助界面
												fireCallback();
								  }
								  } else if (this.state == 1) {
								  // In state 1 only back responds; it hides the panel and returns
								  // to the list.
								  if (key == KeyCodes.keyBack) {
												this.state = 0;
												this.textPanel.hide();
								  }
								  }
	}
}
