/*
 * Draws a fixed about screen of text and images on a white 128 by 128 area and returns to a menu
 * when the right soft key is pressed. Rows are 14 pixels apart from the top, and values and images
 * are indented by multiples of margin. The menu it returns to depends on game.whatmenu: 1 gives
 * the main menu, any other value the pause menu.
 */
package gm;

import com.lm.nttdocomo.ui.Display;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class about extends FullCanvas {

	Image copyrightImage; // 版权字样
	Image back; // '返回'字样
	Image websiteImage; // 网址图片
	GameApp game;

	public about(GameApp g) {
		game = g;

		// 生成图片
		try {
			this.copyrightImage = Image.createImage("/bbb.png");

			this.back = Image.createImage("/fanhui.png");

			this.websiteImage = Image.createImage("/wangzhi.png");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void paint(Graphics g) {
		int margin = 4;
		int spacing = 14;
		g.setColor(0x00FFFFFF);
		// 清空
		g.fillRect(0, 0, 128, 128);

		// 设置字体
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0x00000000);

		// 显示'名称'
		g.drawString("名称：坚果之恋", 0, 0, Graphics.LEFT | Graphics.TOP);
		// 显示'版本'
		g.drawString("版本：1.0", 0, spacing, Graphics.LEFT | Graphics.TOP);

		// 显示'厂商'
		g.drawString("厂商：", 0, spacing * 2, Graphics.LEFT | Graphics.TOP);
		// margin * 8 + 3 gives x = 35, the column where values follow their labels.
		g.drawString("ACME GAMES", margin * 8 + 3, spacing * 2, Graphics.LEFT | Graphics.TOP);

		// 显示'版权'
		g.drawString("版权：", 0, spacing * 3, Graphics.LEFT | Graphics.TOP);
		g.drawImage(copyrightImage, margin * 8 + 3, spacing * 3, Graphics.LEFT | Graphics.TOP); // copyright
		// x = 46, 11 pixels right of the image drawn at x = 35 on the same row.
		g.drawString("ACME GAMES", margin * 11 + 2, spacing * 3, Graphics.LEFT | Graphics.TOP);
		g.drawString("LICENSED BY", margin * 5, spacing * 4, Graphics.LEFT | Graphics.TOP);
		g.drawString("EXAMPLE PUBLISHING", 0, spacing * 5, Graphics.LEFT | Graphics.TOP);

		// 显示'网址'
		g.drawString("网址：", 0, spacing * 6, Graphics.LEFT | Graphics.TOP);
		g.drawImage(websiteImage, margin * 8 + 3, spacing * 6 + 2, Graphics.LEFT | Graphics.TOP); // 网址

		// 显示下载大小
		g.drawString("安装后：38KB", 0, spacing * 7, Graphics.LEFT | Graphics.TOP);
		g.drawString("安装前：38KB", 0, spacing * 8, Graphics.LEFT | Graphics.TOP);

		// 显示"返回"
		g.drawString("返回", 103, spacing * 8 + 2, Graphics.LEFT | Graphics.TOP);

	}

	/**
	 * 按键事件处理
	 */
	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		/* 返回按键 */
		case -7:// 右软键
			// Every other key is ignored, so only -7 leaves this screen.
			if (game.whatmenu == 1) {
				Display.setCurrent(game.menu);
			} else {
				Display.setCurrent(game.pausemenu);
			}
			break;
		default:
			break;
		}
	}

}
