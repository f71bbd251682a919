/*
 * Shows three splash images in turn on a white 128 by 128 area, then frees them and hands control
 * back to the game. A thread started from the constructor bumps gametime and repaints every 50 ms.
 * paint draws the image for the current phase and, once gametime reaches 15 frames (about 0.75 s
 * plus paint time), moves phase from 1 to 2 to 7 to 8. Any phase other than 1, 2 or 7 clears the
 * images, ends the loop and calls onLogoFinished.
 */
package gm;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Logo extends FullCanvas implements Runnable {

	GameApp game;

	/**
	 * 线程
	 */
	public volatile Thread thread;

	public Image imageA;
	public Image imageB;
	public Image imageC; 
	/**
	 * 闪屏2
	 */
	public Image splashImage2; 
	public Image imageE; 

	/**
	 * 闪屏1
	 */
	public Image splashImage1; 

	public Image tianben; 
	/**
	 * Logo图片
	 */
	public Image taito; 

	/**
	 * 屏幕高
	 */
	private int height;

	/**
	 * 屏幕宽
	 */
	private int width;

	public int state;

	public int counterC;

	public int counterE; 

	/**
	 * 阶段标志
	 */
	public int phase;

	public int nextPhase;

	/**
	 * 帧计数
	 */
	int gametime;

	/**
	 * 程序运行标志
	 */
	boolean flag;

	/**
	 * 构造器
	 */
	public Logo(GameApp game) {
		try {
			this.game = game;
			this.game.indexMap();
			// Width and height are fixed at 128 rather than taken from the canvas.
			this.height = 128;
			this.width = 128;
			this.state = 0;
			this.nextPhase = 1;
			this.phase = 1;
			this.gametime = 0;
			this.flag = true;
			// 加载闪屏显示图片
			this.splashImage1 = this.game.Loadimage("/1.png");
			this.splashImage2 = this.game.Loadimage("/2.png");
			this.taito = this.game.Loadimage("/3.png");
			// 启动线程
			this.startThread();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动线程
	 */
	public void startThread() {
		this.thread = new Thread(this);
		this.thread.start();
	}

	public void run() {
		while (flag) {
			try {
				this.gametime++;
				this.repaint();
				this.serviceRepaints();
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void paint(Graphics graphics) {
		switch (this.phase) {
		case 1:
			graphics.setColor(0x00FFFFFF);
			graphics.fillRect(0, 0, this.width, this.height);
			graphics.drawImage(this.splashImage1, 6, 22, 0);
			// gametime counts frames since the phase began and is reset on each change, so every
			// image stays up for 15 frames.
			if (this.gametime >= 15) {
				this.phase++;
				this.gametime = 0;
			}
			break;
		case 2:
			graphics.setColor(0x00FFFFFF);
			graphics.fillRect(0, 0, this.width, this.height);
			graphics.drawImage(this.splashImage2, 8, 10, 0);
			if (this.gametime >= 15) {
				this.gametime = 0;
				this.phase = 7;
			}
			break;
		case 7:
			graphics.setColor(0x00FFFFFF);
			graphics.fillRect(0, 0, this.width, this.height);
			// Centred horizontally, and vertically by halving the space left below the image's own
			// height.
			graphics.drawImage(this.taito, width / 2, (height - this.taito.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
			if (this.gametime >= 15) {
				this.phase = 8;
				this.gametime = 0;
			}
			break;
		default:
			// With flag false the run loop stops after its current pass; onLogoFinished is called
			// from inside paint.
			this.taito = null;
			this.tianben = null;
			this.splashImage1 = null;
			this.imageE = null;
			this.splashImage2 = null;
			this.imageC = null;
			this.imageB = null;
			this.imageA = null;
			this.flag = false;
			System.gc();
			this.thread = null;
			this.game.onLogoFinished();
			break;
		}
	}
}
