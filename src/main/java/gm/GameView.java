/*
 * Runs a small tile-based platform game on a canvas. main loads 86 numbered tile images behind a
 * progress bar, then moves a scene code through three scenes: title (0), stage select (1) and play
 * (2). Code 3 ends it. processEvent runs on the event side and changes shared flags (pause, back,
 * menu, keysoft1, select, nSceneCode), which the scene loops poll. playStage reads one stage's map
 * and start positions from a resource. Each frame it steps the player and up to two enemies
 * through updateObject, which asks probeTile for map cells packed with flag bits, and it draws
 * into a 120x120 field centred on the screen. Cleared-stage bits and the high score are kept as
 * two ints in a record store.
 */
package gm;

import com.lm.nttdocomo.ui.Canvas;
import com.lm.nttdocomo.ui.Display;
import com.lm.nttdocomo.ui.IApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * After loadImages the graphics origin is translated to the top-left of a 120x120 field centred on
 * the screen, so later drawing uses field coordinates and fills at negative offsets cover the
 * screen margins.
 */
class GameView extends Canvas {
	/**
	 * Map cells draw tiles[32 + (cell & 63)], and tiles 73..82 are the digits 0..9 used by
	 * drawNumber and printScore.
	 */
	public Image tiles[];

	public int frameDelay; // busy-wait count per frame; 0 sleeps instead

	/**
	 * While this is 1, playStage spins before drawing a stage's first frame; playStage sets it
	 * back to -1 at game over when endless is set.
	 */
	public int frameLock = -1;

	public int stage;

	public String scratchpadPath = "scratchpad:///0;pos=";

	public int hintCount;

	/**
	 * Bit n is set when stage n is cleared (n below 20). Bit 31 is tested on the title screen and
	 * cleared when a new high score is set. Stored as the first int of the score record.
	 */
	public int clearFlags;

	public boolean endless;

	/**
	 * Stored as the second int of the score record; replaced at the end of a stage attempt when
	 * nScore beats it.
	 */
	public int hiScore;

	public int nScore;

	/**
	 * Scene selector read by main: -1 before main runs, 0 title, 1 stage select, 2 play, 3 exit;
	 * processEvent also reads it and sets it to 0 from the pause menu.
	 */
	int nSceneCode = -1;

	/**
	 * When this is 2 and play is not paused, the next play frame resets it and returns scene 1;
	 * stageSelect also resets it.
	 */
	int ispausebegin;

	/**
	 * Set to 1 by key -6 during stage select, where stageSelect treats it like the select key and
	 * clears it.
	 */
	int keysoft1;

	/**
	 * Pause-menu choice, kept at 0 or 1: keys 17 and 19 step it with wraparound, and key 20 acts
	 * on it (1 resumes, 0 returns to the title).
	 */
	int select = 0;

	/**
	 * When true, showTitle clears it and goes straight to stage select without waiting for a key.
	 */
	boolean directIn;

	/**
	 * Requests a full repaint; showImage and stageSelect leave their key-wait loops when it
	 * becomes true so the screen is rebuilt.
	 */
	boolean needRedraw;

	/**
	 * Written by processEvent and busy-waited on in playStage's frame loop; volatile lets the
	 * spinning loop see the change.
	 */
	volatile boolean pause;

	/**
	 * While true, showTitle stops drawing but still polls the keypad.
	 */
	public boolean menu;

	/**
	 * Set when the pause menu confirms choice 0; playStage clears it on its next frame and returns
	 * scene 0.
	 */
	public boolean back;

	/**
	 * 120x120 off-screen copy of the map, filled by drawback through offg and copied to the field
	 * at the start of each play frame.
	 */
	Image backimg;

	Graphics offg;

	public Image titleImage;

	public Image logoImage;

	Image sideImage1;

	Image sideImage2;

	Image sideImage3;

	/**
	 * Packed RGB used for the play-field fill and for the margins masked around the field.
	 */
	private int background = 15673473;

	/**
	 * Draws the image at (10,38) in field coordinates, then waits until the select entry of the
	 * key state reads 1. A key that was already held and polled before reads 2, so it does not
	 * pass until it is released and pressed again. If needRedraw is set during the wait, the loop
	 * clears the screen and draws again.
	 */
	public void showImage(Graphics g, Image image) {
		redraw: for (;;) {
			if (needRedraw) {
				g.setColor(239, 40, 129);
				g.fillRect(-(getWidth() - 120) / 2, -(getHeight() - 120) / 2,
						getWidth(), getHeight());
			}
			g.drawImage(image, 10, 38, Graphics.TOP | Graphics.LEFT);
			repaint();
			serviceRepaints();
			needRedraw = false;
			// wait for the select key
			do {
				if (needRedraw)
					continue redraw;
			} while (getKeyState()[6] != 1);
			return;
		}
	}

	/**
	 * Retries image loading until it completes, then runs the scene loop: each scene method
	 * returns the next scene code, and main returns 0 only once that code is 3.
	 */
	public int main(Graphics g, Font font, int baseline) {

		for (;;) {
			try {
				needRedraw = true;
				frameDelay = 0;
				// A fresh array on each try, so a retry after a failed load starts the progress
				// bar from zero.
				tiles = new Image[86];
				loadImages(g);
			}

			catch (Throwable t) {
				t.printStackTrace();
				// Any failure while loading, including a missing image, restarts the whole load,
				// with no limit on attempts.
				continue;
			}
			nSceneCode = 0;
			for (;;) {

				if (nSceneCode == 3)
					return 0;
				switch (nSceneCode) {
				case 0:
					nSceneCode = showTitle(g, baseline);
					break;
				case 1:
					System.out.println("f13--1 = " + nSceneCode);
					nSceneCode = stageSelect(g, baseline);
					break;
				case 2:
					nSceneCode = playStage(g, baseline);
					break;
				}
			}
		}
	}

	/**
	 * Loads tiles[0..85] from "/img<i>.png" and redraws a progress bar after each one. step is the
	 * bar width per image: on a 240-pixel-wide screen (240-8)/2/86 = 1, so the bar is 1*86+3 = 89
	 * pixels wide. A narrower screen that gives 0 is forced up to 1.
	 */
	private void loadImages(Graphics g) throws IOException {
		int height = g.getFont().getHeight();

		int imageCount = tiles.length;
		int loaded = 0;
		int step = (getWidth() - 4 - 4) / 2 / imageCount;
		step = step == 0 ? 1 : step;
		int barWidth = step * imageCount + 1 + 2;

		int barHeight = 8;
		// Centres the text line, a 2-pixel gap and the 8-pixel bar vertically.
		int y = (getHeight() - height - 2 - barHeight) / 2;

		// Shifts to screen coordinates while loading, also when a failed load left the field origin
		// shifted; the translate after the loop restores the field origin.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setColor(239, 40, 129);
		g.fillRect(0, 0, getWidth(), getHeight());
		String strWait = "请稍等";

		for (int i = 0; i < imageCount; i++) {
			tiles[i] = ((GameApp) IApplication.getCurrentApp())
					.Loadimage("/img" + i + ".png");
			loaded++;

			g.setColor(255, 255, 255);
			g.drawString(strWait, getWidth() / 2, y, Graphics.HCENTER
					| Graphics.TOP);
			g.drawRect((getWidth() - barWidth) / 2, y + height + 2, barWidth, barHeight);
			g.fillRect((getWidth() - barWidth) / 2 + 2, y + height + 2 + 2, loaded
					* step, barHeight - 1 - 2);
			// serviceRepaints blocks until the canvas has painted, so each image's progress shows
			// before the next load starts.
			repaint();
			serviceRepaints();
		}
		((GameApp) IApplication.getCurrentApp()).names = null;
		((GameApp) IApplication.getCurrentApp()).PackIS.close();
		((GameApp) IApplication.getCurrentApp()).PackIS = null;
		((GameApp) IApplication.getCurrentApp()).lengths = null;
		((GameApp) IApplication.getCurrentApp()).starts = null;
		// Sets up the field origin used by all later drawing: a 240x266 screen puts it at (60,73).
		g.translate((getWidth() - 120) / 2, (getHeight() - 120) / 2);
		System.gc();
	}

	/**
	 * Saves an 8-byte record (clearFlags, then hiScore, as big-endian ints). The first save adds
	 * the record and later saves overwrite record id 1. Any exception is caught and dropped,
	 * leaving the previously stored values.
	 */
	public void writeScores() {
		byte[] data;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(clearFlags);
			dos.writeInt(hiScore);
			dos.close();
			data = baos.toByteArray();
			RecordStore recordStore = RecordStore.openRecordStore("scores",
					true);
			if (recordStore.getNumRecords() == 0)
				recordStore.addRecord(data, 0, data.length);
			else
				recordStore.setRecord(1, data, 0, data.length);
			recordStore.closeRecordStore();
		}

		catch (Throwable throwable) {
		}
	}

	/**
	 * Opening with create=true makes the store on first run; an empty store leaves clearFlags and
	 * hiScore unchanged, which is 0 when called from the constructor.
	 */
	public void readScores() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("scores",
					true);
			if (recordStore.getNumRecords() > 0) {
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(recordStore.getRecord(1)));
				clearFlags = dis.readInt();
				hiScore = dis.readInt();
				dis.close();
			}
			recordStore.closeRecordStore();
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		return;
	}

	/**
	 * An interrupt just ends the sleep early; nothing is rethrown.
	 */
	public void sleep(int i) {
		try {
			Thread.sleep(i);
		}
        catch (Throwable err) {
        }
	}

	/**
	 * Key handling depends on the scene. On the title, -6 switches the display to the app's menu
	 * and -7 terminates. On stage select, -6 sets keysoft1. During play, -6 sets pause and
	 * notifies the pause menu, and -7 terminates. While paused, key 20 confirms the menu choice,
	 * and keys 17 and 19 move it only for event type 0.
	 */
	public void processEvent(int type, int key) {
		if (key == -6) {
			if (nSceneCode == 0) {
				menu = true;
				Display.setCurrent( ((GameApp) IApplication.getCurrentApp()).menu);
				return;
			}
			if (nSceneCode == 1) {
				keysoft1 = 1;
			}
		}
		if (key == -7 && nSceneCode == 0)
		{
			((GameApp) IApplication.getCurrentApp()).terminate();
			return;
		}

		if (key == -6 && nSceneCode == 2) {
			// Setting pause freezes playStage inside its busy-wait until this method clears it
			// again.
			if (!pause)
				pause = true;
			((GameApp) IApplication.getCurrentApp()).notifyPauseMenu();

		}
		if (key == -7 && nSceneCode == 2) {
			((GameApp) IApplication.getCurrentApp()).terminate();

		}
		// Clearing pause lets playStage leave its spin; with back set it then returns 0, which
		// main stores again as the title scene.
		if (key == 20 && nSceneCode == 2 && pause) {
			if (select == 1) {
				pause = false;
			} else {

				back = true;
				pause = false;
				nSceneCode = 0;
			}

		}
		if (key == 17 && nSceneCode == 2 && pause
				&& type == 0) {

			// With two entries, stepping below 0 wraps to 1 and above 1 wraps to 0.
			select--;

			if (select < 0) {
				select = 1;

			}
		}
		if (key == 19 && nSceneCode == 2 && pause
				&& type == 0) {

			select++;

			if (select > 1) {
				select = 0;

			}
		}
	}

	/**
	 * Plays stages until lives run out or the last stage is cleared. Each pass of the outer loop
	 * is one attempt at the current stage: show the stage card, load the map, then run frames
	 * until the stage is cleared or failed. Per sprite: [0],[1] position, [2] sideways drift, [3]
	 * vertical speed (negative rises), [4] pose, 15 meaning controls are locked, [5] walk frame,
	 * [6] fall frames, [7] bounce step, [8] enemy walk direction, [9] fall-out animation step,
	 * [10],[11] start position, [12] landing flash frames.
	 */
	public int playStage(Graphics g, int baseline) {
		nScore = 0;
		// A failed attempt costs one life and the game ends when the count drops below 0, so 3
		// allows four failed attempts.
		int lives = 3;
		boolean gameOver;
		do {
			System.gc();

			// Row 0 is the player; rows 1 and 2 are enemies, with row 2 used only when its start x
			// lies on the field.
			int sprites[][] = new int[3][13];

			g.setColor(239, 40, 129);
			g.fillRect(-(getWidth() - 120) / 2, -(getHeight() - 120) / 2,
					getWidth(), getHeight());
			g.setColor(239, 40, 129);

			g.fillRect(38, 40, 54, 8);
			g.drawImage(tiles[62], 38, 42, Graphics.TOP | Graphics.LEFT);
			// The stage number is shown as stage+1 in two digits: stage 11 draws digits 1 and 2.
			g.drawImage(tiles[73 + ((stage + 1) / 10) % 10], 75, 46,
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(tiles[73 + (stage + 1) % 10], 81, 46, Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(tiles[67], 50, 70, Graphics.TOP | Graphics.LEFT);
			repaint();
			serviceRepaints();
			needRedraw = false;
			sleep(500);

			int goalX = 0;
			int goalY = 0;
			int tileTimer = 0;
			int enemyCount = 0;
			int timerScore = 0;
			int chainCount = 0;
			int numCookies = 0;
			int lastChainType = 0;
			// 9000 time units; the play loop removes 100 every 20 frames, so the timer runs out
			// after 1800 moving frames.
			int timerGoal = 600 * 15;
			// Rows 0..8 come from the file and row 9 is filled with cell 22; rows 10 and 11 stay
			// 0.
			int map[][] = new int[12][10];
			try {
				DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(
						"/maps/data.map"));
				// Each stage record is 96 bytes, 90 cells followed by three (column,row) byte
				// pairs, so stage 2 starts at byte 192.
				dis.skip(stage * 96);
				int y = 0;

				while (y < 9) {
					for (int x = 0; x < 10; x++) {
						// Masked to read the byte unsigned, so cell values run 0..255.
						map[y][x] = dis.readByte() & 255;
						// Cell 19 marks the goal, which spans this cell and the one to its right;
						// if several cells hold 19, the last one read is used.
						if (map[y][x] == 19) {
							goalX = x;
							goalY = y;
						}
						// Flags are added above the 6-bit type: 0x4000 marks cells 13 and 14 as
						// collectible and counts them in numCookies; 0x1000 (cell 15) is a support
						// bit; 0x3000 (cells 16..18) adds the solid bit 0x2000 on top of support.
						if (map[y][x] == 14 || map[y][x] == 13) {
							map[y][x] |= 16384;
							numCookies++;
						} else
							if (map[y][x] == 15) {
								map[y][x] |= 4096;
							}
							else if (map[y][x] == 16 || map[y][x] == 17
									|| map[y][x] == 18) {
								map[y][x] |= 12288;
							}
						map[9][x] = 22;
					}
					y++;
				}
				y = 0;
				while (y < 3) {
					// Start cells are scaled to pixels at 12 per cell and also kept in [10],[11]
					// for enemy respawns; the byte is signed, so a negative value starts the
					// sprite off the field.
					sprites[y][0] = sprites[y][10] = dis.readByte()
							* 12;
					sprites[y][1] = sprites[y][11] = dis.readByte()
							* 12;
					y++;
				}
				dis.close();
				// Enemy 1 is always active; enemy 2 only when its start x lies within 0..119. A
				// read failure leaves the counts and positions at 0.
				if (sprites[2][0] < 0 || sprites[2][0] >= 10 * 12)
					enemyCount = 1; //敌人数量
				else
					enemyCount = 2;
			} catch (Throwable t) {
			}

			System.gc();
			int stageFinished = 0;
			boolean atGoal = false;
			int gameOverTimer = 0;
			int goalAnimFor = -1;
			int lastItemScreen = -1;
			// Margins between the field and the screen edges, masked at the end of each frame so
			// wrapped sprites do not show outside the field.
			int scrTopY = (getHeight() - 120) / 2;
			int scrLeftX = (getWidth() - 120) / 2;
			needRedraw = true;

			while (this.frameLock == 1)
				;
			drawback(map);
			System.gc();
			for (;;) {

				boolean scorechanged = false;
				// A nonzero frameDelay paces frames with a counting loop; otherwise each frame
				// sleeps 60 ms.
				if (frameDelay != 0)
				{
					for (int delay = frameDelay; delay > 0;)
						delay--;
				}
				else
				{

					sleep(60); 
				}

				int keys[] = getKeyState();
				// Keys are sampled before this spin, so a frame that was paused continues with the
				// key state read before the pause.
				while (pause)
					;

				if (!pause && ispausebegin == 2) {
					ispausebegin = 0;
					return 1;

				}
				if (back) {

					back = false;
					resetKeypadState();
					return 0;

				}

				// Set on every frame, so the full field and status line are redrawn each frame.
				needRedraw = true;
				// The player's fall-out animation has reached step 4, so this attempt has failed.
				if (sprites[0][9] >= 4) {
					stageFinished = 1;
					break;

				} else if (stageFinished == 0
						&& (atGoal || (numCookies == 0
								&& ((sprites[0][1] + 8 >= (goalY + 0) * 12
										&& sprites[0][1] + 3 <= (goalY + 1) * 12
										&& sprites[0][0] + 8 >= (goalX + 0) * 12 && sprites[0][0] + 3 <= (goalX + 2) * 12))))) {
					// at the goal: count the remaining time into the score
					scorechanged = true;
					atGoal = true;
					if (goalAnimFor != 2) {
						needRedraw = true;
						goalAnimFor = 2;
					}
					// The remaining time moves into the score in the largest step that fits, one
					// step per frame. For 1234 the steps are 1000, 100, 100, 10, 10, 10, 1, 1, 1,
					// 1, and the next frame finds 0 and leaves the loop.
					int bonus = 0;
					if (timerGoal >= 1000)
						bonus = 1000;
					else if (timerGoal >= 100)
						bonus = 100;
					else if (timerGoal >= 10)
						bonus = 10;
					else if (timerGoal >= 1)
						bonus = 1;
					nScore += bonus;
					timerGoal -= bonus;
					// Leaving with stageFinished still 0 marks the stage as cleared.
					if (bonus == 0)
						break;
				} else if (stageFinished == 0) {
					int enemy;
					// Only enemies not in their fall-out animation count. A box offset of dx in
					// -4..4 and dy in -3..4 fails the attempt. Within 12 pixels on both axes the
					// player scores (13-|dx| + 13-|dy|)/2 each frame: dx=5, dy=-2 gives 9.
					for (enemy = 1; enemy <= enemyCount; enemy++) {

						if (sprites[enemy][9] == 0) {
							int dx = sprites[0][0] - sprites[enemy][0];
							int dy = sprites[0][1] - sprites[enemy][1];
							if (dx >= -4 && dx <= 4 && dy >= -3 && dy <= 4) {
								stageFinished = 1;
							}

							if (dx >= -12 && dx <= 12 && dy >= -12 && dy <= 12) {
								if (dx < 0) {
									dx = -dx;
								}
								if (dy < 0) {
									dy = -dy;
								}
								nScore += (13 - dx + (13 - dy)) / 2;
								scorechanged = true;
							}

						}
					}

					if (sprites[0][1] >= -3) {

						// Samples four points of the player box, at (x+3|x+9, y+3|y+9); the %10
						// folds a point past the right edge onto column 0.
						for (int offY = 3; offY <= 9; offY += 6) {
							for (int offX = 3; offX <= 9; offX += 6) {

								if ((map[(sprites[0][1] + offY) / 12][((sprites[0][0] + offX) / 12) % 10] & 0x4000) != 0) {
									scorechanged = true;
									// Collecting the same type as the previous pick doubles the
									// chain, and any other type restarts it at 400: three of one
									// type in a row score 400, 800 and 1600.
									if (lastChainType == (map[(sprites[0][1] + offY) / 12][((sprites[0][0] + offX) / 12)
													% 10] & 63)) {
										chainCount *= 2;

									} else {
										chainCount = 200 * 2;

									}
									nScore += chainCount;
									lastChainType = map[(sprites[0][1] + offY) / 12][((sprites[0][0] + offX) / 12)
													% 10] & 63;

									// The cell is emptied and the whole background redrawn so the
									// collected item disappears from backimg.
									map[(sprites[0][1] + offY) / 12][((sprites[0][0] + offX) / 12)
											% 10] = 0;

									drawback(map);

									// With the last collectible gone, goalAnimFor 1 makes the goal
									// marker show from now on.
									if (--numCookies == 0) {
										goalAnimFor = 1;
										g
												.drawImage(
														tiles[32 + (map[goalY][goalX] & 63)],
														(goalX + 0) * 12,
														goalY * 12,
														Graphics.TOP
																| Graphics.LEFT);
										g
												.drawImage(
														tiles[32 + (map[goalY][goalX + 1] & 63)],
														(goalX + 1) * 12,
														goalY * 12,
														Graphics.TOP
																| Graphics.LEFT);
									}
								}
							}
						}
					}

					// Every 20 moving frames the timer drops by 100; running past 0 clamps it and
					// fails the attempt.
					if (++timerScore >= 20) {
						timerGoal -= 100;

						if (timerGoal < 0) {
							timerGoal = 0;
							stageFinished = 1;
						}
						scorechanged = true;
						timerScore = 0;
					}

					updateObject(g, sprites[0], map, keys, true);

					tileTimer++;
					// Enemies move only on odd frames, so they run at half the player's update
					// rate.
					if ((tileTimer & 1) != 0) {

						for (int ghost = enemyCount; ghost >= 1; ghost--) {
							// A synthetic key array with the keyHoldCounts layout: [0] up, [1]
							// down, [2] left, [3] right, [6] jump. A value of 2 gives updateObject
							// a 3-pixel step.
							int enemyKeys[] = new int[keyMasks.length];

							int ghostX = sprites[ghost][0];
							int ghostY = sprites[ghost][1];

							if ((sprites[ghost][9] == 0)) {
								// The enemy stands on a cell with the support bit in either column
								// below it.
								if ((probeTile(map, ghostX + 0, ghostY, 0, 1) & 0x10001000) != 0) {
									if (sprites[ghost][8] != 0) {
										// Walking out past either field edge turns the enemy
										// around instead of wrapping.
										if (ghostX + sprites[ghost][8] < 0
												&& sprites[ghost][8] < 0)
											sprites[ghost][8] = -sprites[ghost][8];
										if (ghostX + sprites[ghost][8] > 108
												&& sprites[ghost][8] > 0)
											sprites[ghost][8] = -sprites[ghost][8];
										// Jumps when the cell below and ahead has no support, the
										// cell up and ahead is not solid, and neither side cell
										// offers support.
										if ((probeTile(map, ghostX + 0, ghostY,
												sprites[ghost][8] * 2, 4) & 0x1000) == 0
												&& (probeTile(map,
														ghostX + 0,
														ghostY,
														sprites[ghost][8] * 3,
														-6) & 0x2000) == 0
												&& (probeTile(map,
														ghostX + 0, ghostY,
														-1, 0) & 0x10001000) == 0
												&& (probeTile(map,
														ghostX + 0, ghostY, 1,
														0) & 0x10001000) == 0)
											enemyKeys[6] = 1;

										// A solid cell half a step ahead turns the enemy around,
										// but only when it is neither rising nor falling.
										if ((probeTile(map, ghostX + 0, ghostY,
												sprites[ghost][8] / 2, 0) & 0x20002000) != 0) {
											if (sprites[ghost][3] >= 0) {
												if (sprites[ghost][6] == 0) {
													sprites[ghost][8] = -sprites[ghost][8];
												}
											}
										}
									}
									// A stopped enemy, or one in the same 3-pixel height band as
									// the player, heads toward the player at speed 2.
									if (sprites[ghost][8] == 0
											|| sprites[0][1] / 3 == ghostY / 3) {
										if (sprites[0][0] < ghostX)
											sprites[ghost][8] = -2;
										else
											sprites[ghost][8] = 2;
									}
								}

								// Within 2 pixels of a cell boundary; Java's % keeps the sign, so
								// x=-1 gives -1 and also counts.
								if ((ghostX + 0) % 12 >= -2
										&& (ghostX + 0) % 12 <= 2) {
									// When the player is higher, the enemy climbs if a side cell
									// has support; otherwise it jumps when the cell 5 pixels up
									// has support without being solid.
									if (sprites[0][1] / 3 < ghostY / 3) {

										if ((probeTile(map, ghostX + 1, ghostY,
												-1, 0) & 0x10001000) != 0
												|| (probeTile(map,
														ghostX - 1, ghostY, 1,
														0) & 0x10001000) != 0) {
											sprites[ghost][8] = 0;
											enemyKeys[0] = 2;
										} else {
											int hit = probeTile(map, ghostX + 0,
													ghostY, 0, -5);
											if ((hit & 0x30000000) == 0x10000000
													|| (hit & 0x3000) == 0x1000) {
												enemyKeys[6] = 1; // jump
												sprites[ghost][8] = 0;
											}
										}

									}
									// When the player is lower and the cell below is not solid,
									// the enemy presses down and stops walking.
									if (sprites[0][1] / 3 > ghostY / 3) {
										int hit = probeTile(map, ghostX + 0,
												ghostY, 0, 1);
										if ((hit & 0x20000000) != 0x20000000
												&& (hit & 0x2000) != 0x2000) {
											enemyKeys[1] = 2;
											sprites[ghost][8] = 0;
										}

									}

								}

								// A stopped enemy that is falling starts walking toward the player
								// again and drops any climb key.
								if (sprites[ghost][8] == 0
										&& sprites[ghost][6] > 0) {
									if (sprites[0][0] < ghostX)
										sprites[ghost][8] = -2;
									else
										sprites[ghost][8] = 2;
									enemyKeys[1] = enemyKeys[0] = 0;
								}

								if (sprites[ghost][8] < 0) {
									enemyKeys[2] = 2;
								}
								if (sprites[ghost][8] > 0) {
									enemyKeys[3] = 2;
								}

								updateObject(g, sprites[ghost], map, enemyKeys, false);
							}
							else {

								// Enemies in their fall-out animation still get physics; at step 4
								// they go back to their start position with no walk direction.
								updateObject(g, sprites[ghost], map, enemyKeys, false);
								if (sprites[ghost][9] >= 4) {
									sprites[ghost][8] = 0;
									sprites[ghost][0] = sprites[ghost][10];
									sprites[ghost][1] = sprites[ghost][11];
								}
							}

						}
					}
				}
				else if (++gameOverTimer >= 20) {
					sprites[0][4] = 0;

					int sprite;
					for (sprite = enemyCount; sprite >= 0; sprite--) {
						int x = (sprites[sprite][0] + 0) / 12 % 10;
						int y = (sprites[sprite][1] + 0) / 12 % 10;
						int x2 = (sprites[sprite][0] + 11) / 12 % 10;
						int y2 = (sprites[sprite][1] + 11) / 12 % 10;
						if (y >= 0 && y < 10) {
							g.drawImage(tiles[32 + (map[y][x] & 63)], x * 12, y
									* 12, Graphics.TOP | Graphics.LEFT);
							g.drawImage(tiles[32 + (map[y][x2] & 63)], x2 * 12,
									y * 12, Graphics.TOP | Graphics.LEFT);
							if (sprites[sprite][0] < 0) {
								g
										.drawImage(
												tiles[32 + (map[y][10 - 1] & 63)],
												108, y * 12,
												Graphics.TOP
														| Graphics.LEFT);
								g
										.drawImage(
												tiles[32 + (map[y][10 - 1] & 63)],
												108, y * 12,
												Graphics.TOP
														| Graphics.LEFT);
							}
							if (sprites[sprite][0] > 108) {
								g.drawImage(tiles[32 + (map[y][0] & 63)], 0, y
										* 12, Graphics.TOP | Graphics.LEFT);
								g.drawImage(tiles[32 + (map[y][0] & 63)], 0, y
										* 12, Graphics.TOP | Graphics.LEFT);
							}
							if (y2 >= 0 && y2 < 10) {
								g
										.drawImage(
												tiles[32 + (map[y2][x] & 63)],
												x * 12, y2 * 12,
												Graphics.TOP
														| Graphics.LEFT);
								g.drawImage(tiles[32 + (map[y2][x2] & 63)], x2
										* 12, y2 * 12, Graphics.TOP
										| Graphics.LEFT);
								if (sprites[sprite][0] < 0) {
									g
											.drawImage(
													tiles[32 + (map[y2][10 - 1] & 63)],
													108, y2 * 12,
													Graphics.TOP
															| Graphics.LEFT);
									g
											.drawImage(
													tiles[32 + (map[y2][10 - 1] & 63)],
													108, y2 * 12,
													Graphics.TOP
															| Graphics.LEFT);
								}
								if (sprites[sprite][0] > 108) {
									g.drawImage(tiles[32 + (map[y2][0] & 63)],
											0, y2 * 12, Graphics.TOP
													| Graphics.LEFT);
									g.drawImage(tiles[32 + (map[y2][0] & 63)],
											0, y2 * 12, Graphics.TOP
													| Graphics.LEFT);
								}
							}
						}
					}

					sprites[0][1] += sprites[0][3];
					if (sprites[0][1] > 102)
						sprites[0][1] = 102;
					sprites[0][3]++;

				} else
					sprites[0][3] = -4;

				// Rebuilds the frame: fills the screen, copies backimg, clears the 6-pixel bottom
				// strip and draws the status labels, lives, two-digit stage number and the two
				// soft-key labels.
				if (needRedraw) {
					scorechanged = true;
					g.setColor(background);
					g.fillRect(-(getWidth() - 120) / 2, -(getHeight() - 120)
							/ 2, getWidth(), getHeight());
					g.drawImage(backimg, 0, 0, 0);
					g.setColor(background);
					g.fillRect(0, 120 - 6, 120, 6);
					g.setColor(0xffffff);

					g.drawString("分", 0, 0, 0);
					g.drawString("时", 45, 0, 0);
					g.drawString("命", 120 - 16 - 25, 0, 0);
					g.drawString("关", 97, 0, 0);
					drawNumber(g, 96, 0, lives);
					g.drawImage(tiles[73 + ((stage + 1) / 10) % 10],
							120 - 12, 0, Graphics.TOP | Graphics.LEFT);
					g.drawImage(tiles[73 + (stage + 1) % 10], 120 - 6, 0,
							Graphics.TOP | Graphics.LEFT);
					g.setColor(0xffffff);

					g.drawString("返回", 1, 120 - 6, Graphics.TOP
							| Graphics.LEFT);

					g.drawString("退出", 97, 120 - 6,
							Graphics.TOP | Graphics.LEFT);
				}

				// Score ends right-aligned at x=45 and the timer at x=78; drawNumber draws
				// leftward from these.
				if (scorechanged) {
					drawNumber(g, 45, 0, nScore);
					drawNumber(g, 78, 0, timerGoal);
				}
				// goalAnimFor 1 draws the marker half a cell into the goal; 2 (player at the goal)
				// draws tile 0 on the goal cell and the marker on the next one.
				if (goalAnimFor == 1) {
					g.drawImage(tiles[55], goalX * 12 + 6, goalY * 12,
							Graphics.TOP | Graphics.LEFT);

				}

				if (goalAnimFor == 2) {
					g.drawImage(tiles[0], goalX * 12 + 0, goalY * 12, Graphics.TOP
							| Graphics.LEFT);
					g.drawImage(tiles[55], goalX * 12 + 12, goalY * 12, Graphics.TOP
							| Graphics.LEFT);

				}
				// Drawn from the last enemy down to the player, so the player ends up on top.
				int sprite = enemyCount;
				while (sprite >= 0) { // player and enemies

					int imageBase;

					if (sprite == 0)
						imageBase = 0;
					else
						imageBase = 4 * 4;

					if (atGoal && sprite == 0) {
						sprite--;
						continue;
					}
					if (sprites[sprite][1] < 102 && sprites[sprite][9] <= 0) {
						// Frame index is base + pose + 4*frame: an enemy with pose 3 and frame 2
						// uses 16+3+8 = 27.
						int imageIndex = imageBase + sprites[sprite][4] + sprites[sprite][5]*4;

						g.drawImage(tiles[imageIndex], sprites[sprite][0], sprites[sprite][1],
								Graphics.TOP | Graphics.LEFT);
						// A sprite partly past an edge is drawn a second time one field width
						// over: x=-4 also draws at 116, and x=110 also at -10.
						if (sprites[sprite][0] < 0) {
							g.drawImage(tiles[imageIndex], sprites[sprite][0]
									+ 10 * 12, sprites[sprite][1], Graphics.TOP
									| Graphics.LEFT);
						} else if (sprites[sprite][0] > 108) {
							g.drawImage(tiles[imageIndex], (-12)
									+ (sprites[sprite][0] - 108),
									sprites[sprite][1], Graphics.TOP | Graphics.LEFT);
						}
						// [12] is set to 2 by a hard landing in updateObject and counts down here,
						// one frame of overlay per frame.
						if (sprites[sprite][12] > 0) {
							g.drawImage(tiles[14], sprites[sprite][0], sprites[sprite][1],
									Graphics.TOP | Graphics.LEFT);
							sprites[sprite][12]--;
						}

					}

					else {

						// Reaching y=102 or having a nonzero [9] plays the fall-out animation:
						// steps 0..3 alternate tiles 12 and 13 every two steps, and steps 4..9 use
						// tiles 28..30. After step 9 the counter returns to 0.
						if (sprites[sprite][9] < 4) {
							g.drawImage(tiles[12
									+ ((sprites[sprite][9] >> 1) & 1)],
									sprites[sprite][0], sprites[sprite][1],

									Graphics.TOP | Graphics.LEFT);

						} else {

							g.drawImage(tiles[28
									+ ((sprites[sprite][9] - 4) >> 1)],
									sprites[sprite][0], sprites[sprite][1],
									Graphics.TOP | Graphics.LEFT);

						}

						if (++sprites[sprite][9] >= 10)
							sprites[sprite][9] = 0;

					}
					sprite--;
				}
				g.setColor(background);
				// Margins of 1 pixel or less are left unmasked.
				if (scrLeftX > 1) {
					g.fillRect(-scrLeftX, 0, scrLeftX, 120);
					g.fillRect(120, 0, scrLeftX, 120);
				}
				if (scrTopY > 1) {
					g.fillRect(-scrLeftX, -scrTopY, 120 + scrLeftX * 2, scrTopY);
				}
				repaint();
				serviceRepaints();
				needRedraw = false;

			}

			sleep(1000);
			// Any new high score clears bit 31 of clearFlags.
			if (hiScore < nScore) {
				clearFlags &= 0x7fffffff;
				hiScore = nScore;
			}

			if (stageFinished == 0) {
				nScore += timerGoal;
				// Stage n sets bit n, then the next stage begins. Clearing stage 19 forces lives
				// to 0, so the decrement below ends the game.
				clearFlags |= 1 << stage; // set flag for this stage
				stage++;
				if (stage >= 20) {
					stageFinished = 1;
					lives = 0;
				}
				writeScores();
			}
			// Only a failed attempt costs a life; a cleared stage goes round the loop with the
			// next stage.
			gameOver = stageFinished != 0 && --lives < 0;

		} while (!gameOver);

		if (endless)
			this.frameLock = -1;

		writeScores();

		g.setColor(background);
		repaint();
		serviceRepaints();

		((GameApp) IApplication.getCurrentApp()).notifyGameOver();
		return 0;
	}

	/**
	 * Performs one movement step for a sprite, as used by playStage. It redraws the map cells
	 * under the old position onto g, then moves the sprite by the airborne or grounded rules. A
	 * grounded sprite handles bounce pads, landing and control keys. Last come horizontal wrap,
	 * gravity and the bottom clamp. Only the player can enter the locked pose 15 from a hard
	 * landing.
	 */
	public void updateObject(Graphics g, int[] bball, int map[][], int keys[],
			boolean player) {
		boolean fall = false;

		// draw background tile behind ball's previous position

		int oldXTile1 = ((bball[0] + 120 /* offset */) / 12) % 10;
		int oldXTile2 = ((bball[0] + 131 /* offset */) / 12) % 10;
		int oldYTile = (bball[1] + 0 /* offset */) / 12;
		if (oldYTile >= 0 && oldYTile < 10) {

			g.drawImage(tiles[32 + (map[oldYTile][oldXTile1] & 63)],
					(oldXTile1) * 12, oldYTile * 12, Graphics.TOP
							| Graphics.LEFT);
			if (oldXTile1 != oldXTile2) {
				g.drawImage(tiles[32 + (map[oldYTile][oldXTile2] & 63)],
						(oldXTile2) * 12, oldYTile * 12, Graphics.TOP
								| Graphics.LEFT);
			}
			oldYTile = (bball[1] + 11) / 12;
			if (oldYTile >= 0 && oldYTile < 10) {

				g.drawImage(tiles[32 + (map[oldYTile][oldXTile1] & 63)],
						(oldXTile1) * 12, oldYTile * 12, Graphics.TOP
								| Graphics.LEFT);
				if (oldXTile1 != oldXTile2) {
					g.drawImage(tiles[32 + (map[oldYTile][oldXTile2] & 63)],
							(oldXTile2) * 12, oldYTile * 12, Graphics.TOP
									| Graphics.LEFT);
				}
			}
		}

		// process control input
		if (bball[4] == 15) {
			keys[3] = keys[2] = keys[1] = keys[0] = 0; // disallow control when
			// trapped
		}
		// A vertical speed of 0 or less means rising. The full rise is tried first, then shorter
		// ones; each failed height brings [3] one closer to 0.
		if (bball[3] <= 0) { // in air
			int xAccel = bball[2];
			for (int dy = -bball[3]; dy > 0; dy--) { // amount to rise this
				// frame
				if (xAccel != 0) { // diagonal motion
					// increase diagonal motion for first two frames of move
					if (bball[3] >= -1)
						xAccel *= 2;

					// try bouncing off walls
					for (; xAccel != 0; xAccel = xAccel < 0 ? xAccel + 1
							: xAccel - 1) {
						// The sideways step shrinks toward 0 until the target cell is not solid.
						if ((probeTile(map, bball[0], bball[1], xAccel, -dy) & 0x2000) == 0) {
							bball[1] -= dy; // found position to move to
							bball[0] += xAccel;
							break;
						}
					}

					if (xAccel != 0)
						break; // found one that worked

					// both x and y motion are blocked
					// try now with only the y parameter used
					xAccel = 0;

					// if both x and y motion are blocked, then we've bounced
					if ((probeTile(map, bball[0], bball[1], xAccel, 0) & 0x20002000) != 0) {
						bball[2] = 0;
					}
					// Counts as a blocked rise for this height, slowing the ascent before a
					// shorter height is tried.
					bball[3]++;
					continue;
				}

				// linear motion with no obstructions
				if ((probeTile(map, bball[0], bball[1], xAccel, -dy) & 0x20002000) == 0) {
					bball[1] -= dy;
					break;
				}
				bball[3]++;
			}
		} else { // on ground
			// Side probes offset by 1 pixel. A support cell at either side holds the sprite in
			// place, so it does not fall.
			int topHit = probeTile(map, bball[0] + 1, bball[1], -1, 0);
			int bottomHit = probeTile(map, bball[0] - 1, bball[1], 1, 0);
			boolean topBlocked = (topHit & 0x10001000) != 0;
			boolean bottomBlocked = (bottomHit & 0x10001000) != 0;
			fall = false;

			if (!topBlocked && !bottomBlocked) {
				fall = true;
				for (int dy = bball[3]; dy > 0; dy--) { // amount to fall this
					// frame
					// try falling
					if ((probeTile(map, bball[0], bball[1], 0, dy) & 0x10001000) != 0) {
						fall = false;
						continue;
					}
					bball[1] += dy;
					// Fall frames are counted in [6] and checked on landing for bounce and damage.
					bball[6]++;
					int xAccel = bball[2];
					if (bball[3] <= 1)
						xAccel *= 2;
					for (; xAccel != 0 && fall; xAccel = xAccel < 0 ? xAccel + 1
							: xAccel - 1) {
						if ((probeTile(map, bball[0], bball[1], xAccel, 0) & 0x20002000) == 0) {
							bball[0] += xAccel;
							break;
						}
						bball[2] = 0;
					}
					break;
				}
			}
			if (bball[6] > 0) {

				topHit = probeTile(map, bball[0], bball[1], 0, 1);
				// Landing on type 16 in either column starts a bounce. Step 0 sinks 3 pixels,
				// steps 1..3 hold with tile 53 drawn, and step 4 launches.
				if ((topHit & 0x3f0000) == (0x10 << 16)
						|| (topHit & 0x3f) == 0x10) {

					int leftX = ((bball[0] + 123) / 12) % 10;
					int rightX = ((bball[0] + 128) / 12) % 10;
					int y2 = (bball[1] + 0 + 12) / 12;
					if (bball[7] == 0) { // animation of bottom impact
						if ((map[y2][leftX] & 63) != 0x10)
							leftX = rightX;

						g.drawImage(tiles[53], leftX * 12, y2 * 12,
								Graphics.TOP | Graphics.LEFT);
						bball[1] += 3;
						bball[7]++;
					} else if (bball[7] <= 3) {
						if ((map[y2][leftX] & 63) != 0x10)
							leftX = rightX;
						g.drawImage(tiles[53], leftX * 12, y2 * 12,
								Graphics.TOP | Graphics.LEFT);
						bball[7]++;
					} else

					{
						// With jump held at launch (count 1 or 2) the speed is -7; otherwise -5.
						if (bball[3] >= -6 && (keys[6] < 1 || keys[6] > 5))
							bball[3] = -5; // normal
						else
							bball[3] = -7; // high jump

						if (bball[2] == 0) {

							if (keys[2] != 0)
								bball[2] = -1;
							if (keys[3] != 0)
								bball[2] = 1;
						}
						bball[1] += bball[2];
						bball[1] -= 7;
						bball[7] = 0;
						// Halving the fall count means each bounce adds fall frames on top of
						// those already counted.
						bball[6] = bball[6] / 2;
					}
					fall = true;
				} else if (!fall) {
					// More than 6 fall frames with no support at either side locks the player into
					// pose 15; enemies are unaffected.
					if (bball[6] > 6) {
						int side1 = probeTile(map, bball[0] + 1, bball[1], -1,
								0);
						int side2 = probeTile(map, bball[0] - 1, bball[1], 1, 0);

						if ((side1 & 0x30000000) != 0x10000000
								&& (side1 & 0x3000) != 0x1000
								&& (side2 & 0x30000000) != 0x10000000
								&& (side2 & 0x3000) != 0x1000 && player) {
							bball[4] = 15; // hit floor hard - dead
							bball[2] = 0;
							bball[5] = 0;
						}
					}
					// More than 2 fall frames earns a two-frame landing flash in playStage.
					if (bball[6] > 2) {
						bball[12] = 2;
					}
					bball[6] = 0;
				}
			}
			if (!fall) {

				bball[3] = 0;

				// handle control of ball
				if (keys[0] != 0 && bball[4] != 15) { // up
					// Up moves only when a side cell has support. The step is 3*count/2: 1 pixel
					// on the first frame of the press and 3 while held.
					if ((probeTile(map, bball[0], bball[1], -1, 0) & 0x10001000) != 0
							|| (probeTile(map, bball[0], bball[1], 1, 0) & 0x10001000) != 0) {
						for (int amt = 3 * keys[0] / 2; amt > 0; amt--) {
							int hit = probeTile(map, bball[0], bball[1], 0, -amt);
							if ((hit & 0x20002000) != 0) // ceiling/thin platform
								// overhead
								continue;
							bball[1] -= amt;
							// snap to the column
							if ((hit & 0x30003000) == (0x10 << 24)) {
								bball[0] = (((bball[0] + 120) / 12) % 10) * 12 + 0;
							}
							if ((hit & 0x30003000) == (0x1 << 12)) {
								bball[0] = (((bball[0] + 120) / 12) % 10) * 12 + 1 * 12;
							}
							break;
						}
					}
					bball[2] = 0;
					bball[4] = 1;
					// [5] alternates between 1 and 2 while moving, giving the walk frame; it is 0
					// when idle.
					bball[5] = (bball[5] & 1) + 1;
				} else if (keys[1] != 0 && bball[4] != 15) { // down

					for (int amt = 3 * keys[1] / 2; amt > 0; amt--) {
						int hit = probeTile(map, bball[0], bball[1], 0, amt);
						if ((hit & 0x20002000) != 0) // ground/thin platform
							// below
							continue;
						bball[1] += amt;
						// snap to the column
						if ((hit & 0x30003000) == (0x10 << 24)) {
							bball[0] = (((bball[0] + 120) / 12) % 10) * 12 + 0;
						}
						if ((hit & 0x30003000) == (0x1 << 12)) {
							bball[0] = (((bball[0] + 120) / 12) % 10) * 12 + 1 * 12;
						}
						break;
					}
					bball[4] = 0;
					bball[2] = 0;

					bball[5] = (bball[5] & 1) + 1;

				}

				else if (keys[2] != 0 && bball[4] != 15) { // left
					bball[2] = -keys[2];
					for (int amt = 3 * keys[2] / 2; amt > 0; amt--) {
						int hit = probeTile(map, bball[0], bball[1], -amt, 0);
						// Blocked only by a solid cell in the upper sampled row. A solid cell in
						// the lower row instead lifts the sprite to the top of its cell: y=30
						// becomes 24.
						if ((hit & 0x20000000) == 0x20000000) // wall/thin
							// platform to left
							continue;
						bball[0] -= amt;
						if ((hit & 0x2000) == 0x2000) {
							bball[1] = (bball[1] / 12) * 12;

						}
						break;
					}
					bball[4] = 3;
					bball[5] = (bball[5] & 1) + 1;

				} else if (keys[3] != 0 && bball[4] != 15) { // right
					bball[2] = keys[3];
					for (int amt = 3 * keys[3] / 2; amt > 0; amt--) {
						int hit = probeTile(map, bball[0], bball[1], amt, 0);
						if ((hit & 0x20000000) == 0x20000000) // wall/thin
							// platform to right
							continue;
						bball[0] += amt;
						if ((hit & 0x2000) == 0x2000) {
							bball[1] = (bball[1] / 12) * 12;

						}
						break;
					}
					bball[4] = 2;

					bball[5] = (bball[5] & 1) + 1;

				} else if (bball[4] != 15) {
					bball[2] = 0;
					bball[5] = 0;
				}

				// Jumping needs support below. A solid cell below gives -6 (-3 when locked).
				// Support alone allows a jump only when no side cell has support. Jumping clears
				// the locked pose.
				if (keys[6] == 1) {
					int below = probeTile(map, bball[0], bball[1], 0, 1);

					if ((below & 0x10001000) != 0) {
						if ((below & 0x20002000) != 0) {
							if (bball[4] != 15)
								bball[3] = -6;
							else
								bball[3] = -3;
						} else if (
						(probeTile(map, bball[0] + 1, bball[1], -1, 0) & 0x10001000) == 0
								&& (probeTile(map, bball[0] - 1, bball[1], 1, 0) & 0x10001000) == 0) {
							if (bball[4] != 15) // not dead
								bball[3] = -6;
							else
								bball[3] = -3;
						}
						if (bball[4] == 15)
							bball[4] = 0;
					}
				}

			}
		}
		// Wraps x by one field width when it passes -6 or 114.
		if (bball[0] <= -5 - 1)
			bball[0] += 10 * 12;
		if (bball[0] >= 10 * 12 - 6)
			bball[0] -= 10 * 12;

		// Gravity: vertical speed grows by 1 each step up to a maximum fall of 6 pixels.
		if (++bball[3] > 6)
			bball[3] = 6;

		// y=102 is the floor of the field; playStage starts the fall-out animation for a sprite
		// that reaches it.
		if (bball[1] > 102) {
			bball[1] = 102;
			bball[3] = 0;

			bball[2] = 0;

		}
	}

	/**
	 * Returns the map flags next to a sprite box moved by (dx,dy), with the box's active area at
	 * x+3..x+8 and y+4..y+11. A sideways probe returns (upper row << 16) + lower row of the
	 * leading column. A vertical probe returns (left column << 16) + right column of the leading
	 * row. A diagonal probe returns one cell. Cell values stay below 0x10000, so the two halves
	 * never mix. Rows above the map give 0.
	 */
	public int probeTile(int map[][], int ballX, int ballY, int dx, int dy) {
		int x;
		int x2;
		int y;
		int y2;
		if (dy == 0) {
			if (dx < 0) {
				x = x2 = ((ballX + dx + 123) / 12) % 10;
			} else {
				x = x2 = ((ballX + dx + 128) / 12) % 10;
			}
			y = (ballY + 4) / 12;
			if (y < 0)
				return 0;
			y2 = (ballY + 11) / 12;
			// Example: ballX 30, ballY 24, dx 1 gives column (30+1+128)/12 % 10 = 3 and rows 2 and
			// 2.
			return (map[y][x] << 16) + map[y2][x];
		} else if (dx == 0) {
			if (dy < 0) {
				y = y2 = (ballY + dy + 4) / 12;
			} else {
				y = y2 = (ballY + dy + 11) / 12;
			}
			if (y < 0)
				return 0;
			// Example: ballX 30 gives columns 153/12 % 10 = 2 and 158/12 % 10 = 3.
			x = ((ballX + 123) / 12) % 10;
			x2 = ((ballX + 128) / 12) % 10;
			return (map[y][x] << 16) + map[y][x2];
		}
		if (dx < 0) {
			x = ((ballX + dx + 123) / 12) % 10;
		} else {
			x = ((ballX + dx + 128) / 12) % 10;
		}
		if (dy < 0) {
			y = (ballY + dy + 4) / 12;
		} else {
			y = (ballY + dy + 11) / 12;
		}
		if (y < 0)
			return 0;
		return (map[y][x]);
	}

	/**
	 * Lets keys [0] and [1] step the stage through 0..19 with wraparound, acting only on the first
	 * frame of a press. Select key [6] or keysoft1 returns 2 to start play, clearing pause, back
	 * and ispausebegin left from an earlier game. A cleared stage shows tiles[83] beside its
	 * number.
	 */
	public int stageSelect(Graphics g, int baseline) {
		if (stage > 20 - 1) {
			stage = 0;
		}
		needRedraw = true;

		while (true) {
			if (needRedraw) {
				g.setColor(239, 40, 129);
				g.fillRect(-(getWidth() - 120) / 2, -(getHeight() - 120) / 2,
						getWidth(), getHeight());
			}
			g.setColor(239, 40, 129);
			g.fillRect(38, 40, 60, 9 * 2);

			g.drawImage(tiles[62], 38, 42, Graphics.TOP | Graphics.LEFT);
			g.drawImage(tiles[73 + ((stage + 1) / 10) % 10], 75, 46,
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(tiles[73 + (stage + 1) % 10], 81, 46, Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(tiles[84], 78, 35, Graphics.TOP | Graphics.LEFT);
			g.drawImage(tiles[85], 78, 56, Graphics.TOP | Graphics.LEFT);

			if ((clearFlags & (1 << stage)) != 0)
				g.drawImage(tiles[83], 86, 42, Graphics.TOP
						| Graphics.LEFT);

			g.setColor(0xffffff);
			g.drawString("确定", -1, 110, Graphics.TOP | Graphics.LEFT);

			repaint();
			serviceRepaints();

			needRedraw = false;

			// Polls the keys with no sleep until a key acts or needRedraw is set.
			for (;;) {
				if (needRedraw)
					break;

				int keys[] = getKeyState();
				if (keys[0] == 1) {
					stage = (stage + 1) % (20);
					break;
				}
				if (keys[1] == 1) {
					stage = (stage + 20 - 1) % (20);
					break;
				}
				if (keys[6] == 1) {
					pause = false;
					back = false;
					ispausebegin = 0;
					return 2;

				}
				if (keysoft1 == 1) {

					pause = false;
					back = false;
					ispausebegin = 0;
					keysoft1 = 0;
					return 2;
				}

			}
		}
	}

	/**
	 * Shows the title with a blinking prompt and returns 1 for any key, 3 for key entry [5], or
	 * opens the app menu for entry [4] and keeps waiting. The prompt's grey level steps through
	 * the 16-entry ramp one entry per drawn frame; &0xf wraps the index.
	 */
	public int showTitle(Graphics g, int baseline) {
		int greys[] = { 0xff, 0xdf, 0xbf, 0x9f, 0x7f, 0x5f, 0x3f, 0x1f, 0x00, 0x1f,
				0x3f, 0x5f, 0x7f, 0x9f, 0xbf, 0xdf, };
		int colorIndex = 0;

		while (true) {
			if (directIn) {
				directIn = false;
				return 1;
			}
			if (!menu) {
				g.setColor(239, 40, 129);
				g.fillRect(-(getWidth() - 120) / 2, -(getHeight() - 120) / 2,
						getWidth(), getHeight());
				g.drawImage(tiles[56], 20, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(tiles[57], 10, 50, Graphics.TOP | Graphics.LEFT);
				g.drawImage(tiles[63], 0, getHeight() - sideImage3.getHeight()
						- tiles[63].getHeight() - 5, Graphics.TOP | Graphics.LEFT);
				// Shows two 31x15 windows of sideImage3 in the lower corners by clipping, then
				// resets the clip so later drawing is not cut off.
				g.setClip(getWidth() - sideImage3.getWidth() / 2 - 5,
						getHeight() - sideImage3.getHeight() - 4, 31, 15);
				g.drawImage(sideImage3, getWidth() - sideImage3.getWidth() / 2 - 5,
						getHeight() - sideImage3.getHeight() - 4, 0);
				g.setClip(0, getHeight() - sideImage3.getHeight() - 4, 31, 15);
				g.drawImage(sideImage3, -32, getHeight() - sideImage3.getHeight() - 4, 0);
				g.setClip(0, 0, 200, 200);
				printScore(g, 110, 54, hiScore);
				if ((clearFlags & 0x80000000) != 0)
					g.drawImage(tiles[83], 110, 62, Graphics.TOP | Graphics.LEFT);
				// blinking prompt
				g.setColor(greys[colorIndex], greys[colorIndex], greys[colorIndex]);
				g.drawString("按任意键开始", 60, 85, Graphics.HCENTER
						| Graphics.BASELINE);
				colorIndex++;
				colorIndex &= 0xf;
				repaint();
				serviceRepaints();
			}
			int keypadState = getKeypadState();
			if (keypadState != 0) {
				// Called once per poll, so a key seen here reads 1 and does not carry over as a
				// new press.
				int keys[] = updateKeys(keypadState);
				if (keys[4] != 0) {
					((GameApp) IApplication.getCurrentApp()).notifyMenu();
					continue;
				}
				if (keys[5] != 0)
					return 3;
				return 1;
			}
			sleep(50);
		}
	}

	/**
	 * Right-aligned: digits are drawn leftward from x, 6 px each, and 0 still draws one digit.
	 * 305 at 45 puts digits at 39, 33 and 27. num must not be negative, or the remainder indexes
	 * below the digit tiles 73..82.
	 */
	public void drawNumber(Graphics g, int x, int y, int num) {

		do {

			Image img = tiles[73 + (num % 10)];

			x -= 6;
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		} while ((num /= 10) != 0);
	}

	/**
	 * Always draws 7 digits leftward from x with leading zeros: 1234 at x=110 draws 0001234 with
	 * digits at 104 down to 68.
	 */
	public void printScore(Graphics g, int x, int y, int num) {

		for (int i = 0; i < 7; i++) {

			Image img = tiles[73 + (num % 10)];
			x -= 6;
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
			num /= 10;
		}
	}

	/**
	 * Loads the three side images, where a failure is printed and leaves them null, creates the
	 * 120x120 back buffer and loads the saved scores.
	 */
	GameView() {
		super();
		try {
			sideImage1 = ((GameApp) IApplication.getCurrentApp())
					.Loadimage("/4.png");
			sideImage2 = ((GameApp) IApplication.getCurrentApp())
					.Loadimage("/5.png");
			sideImage3 = ((GameApp) IApplication.getCurrentApp())
					.Loadimage("/6.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		backimg = Image.createImage(120, 120);
		offg = backimg.getGraphics();
		readScores();
	}

	/**
	 * Redraws all ten rows into backimg, row 9 included; rows 10 and 11 of the map are not drawn.
	 */
	void drawback(int map[][]) {
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 10; x++) {
				offg.drawImage(tiles[32 + (map[y][x] & 63)], x * 12, y * 12,
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * When the canvas is hidden, clears the held-key state and pauses the app.
	 */
	public void hideNotify() {
		resetKeypadState();
		IApplication.getCurrentApp().MyPause();
	}

	/**
	 * Returns the keyHoldCounts array itself, so each call updates the same array seen by earlier
	 * callers.
	 */
	public int[] getKeyState() {

		return updateKeys(getKeypadState());
	}

	/**
	 * Hold counts per logical key: 0 released, 1 on the first poll that sees it pressed, 2 while
	 * held. The press-once checks depend on these values.
	 */
	public int[] updateKeys(int currentKeys) {
		for (int i = 0; i < keyMasks.length; i++) {
			if ((currentKeys & keyMasks[i]) != 0) {
				if (++keyHoldCounts[i] > 2) {
					keyHoldCounts[i] = 2;
				}
			} else {
				keyHoldCounts[i] = 0;
			}
		}

		return keyHoldCounts;
	}

	/**
	 * One mask per logical key; the index order (0 up, 1 down, 2 left, 3 right, 6 select or jump,
	 * and 4 and 5 used on the title) is what the game code relies on.
	 */
	int keyMasks[] = { 131076, 524544, 65552, 262208, 2097152, 4194304,
			1048608, };

	int keyHoldCounts[] = new int[keyMasks.length];

}
