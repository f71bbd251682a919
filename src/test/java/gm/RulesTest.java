/*
 * Checks single rules against the running game: keypad bits and press/release events from canvas
 * keys, updateKeys hold counts, how probeTile packs map tiles, saving scores, reading pack entries
 * by name, and the three-entry high-score table.
 */
package gm;

import static org.junit.Assert.*;

import com.lm.nttdocomo.ui.Canvas;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

	/**
	 * Starts the game once for the class, since the pack test works on Phone.app.
	 */
	@BeforeClass
	public static void startTheGame() throws Exception {
		Phone.start("memory");
	}

	/**
	 * Filled by the anonymous canvas with " type:key" pairs and reset before each stroke.
	 */
	static String events;

	@Test
	public void canvasTurnsKeysIntoStateBitsAndEvents() {
		Canvas canvas = new Canvas() {
			public void processEvent(int type, int key) {
				events += " " + type + ":" + key;
			}
		};
		// key code, bits while held, events of a press and a release
		Object[][] strokes = { { (int) '1', 0x110000, " 0:1 1:1" }, { (int) '3', 0x140000, " 0:3 1:3" }, { (int) '5', 0x20, " 0:5 1:5" },
				{ (int) '*', 0x400, " 0:10 1:10" }, { (int) '#', 0x800, " 0:11 1:11" }, { Phone.UP, 0x20000, " 0:17 1:17" },
				{ Phone.DOWN, 0x80000, " 0:19 1:19" }, { -3, 0x10000, " 0:16 1:16" }, { Phone.RIGHT, 0x40000, " 0:18 1:18" },
				{ Phone.FIRE, 0x100000, " 0:20 1:20" }, { Phone.LEFT_SOFT, 0, " 0:-6" }, { Phone.RIGHT_SOFT, 0, " 0:-7" },
				{ (int) 'a', 0, "" } };
		// Type 0 is a press and 1 a release. '5', '*' and '#' set bit 1 << event key (0x20, 0x400,
		// 0x800), and '1' and '3' set left or right plus fire (0x110000, 0x140000). Soft keys give
		// only a press and no bits, and 'a' gives nothing.
		for (Object[] stroke : strokes) {
			int code = (Integer) stroke[0];
			events = "";
			canvas.keyPressed(code);
			assertEquals("held " + code, stroke[1], canvas.getKeypadState());
			canvas.keyReleased(code);
			assertEquals("released " + code, 0, canvas.getKeypadState());
			assertEquals("events " + code, stroke[2], events);
		}
	}

	@Test
	public void holdCountsGoOneTwoAndBackToZero() {
		// Counts go to 1 on the first update a key is held, then 2, and back to 0 on release. UP
		// (0x20000) counts at index 0 and 0x20 at index 6, and an added bit leaves UP at 2.
		GameView view = new GameView();
		assertEquals(1, view.updateKeys(0x20000)[0]);
		assertEquals(2, view.updateKeys(0x20000)[0]);
		assertEquals(2, view.updateKeys(0x20004)[0]);
		assertEquals(1, view.updateKeys(0x20004 | 0x20)[6]);
		assertEquals(0, view.updateKeys(0)[0]);
	}

	@Test
	public void probeTilePacksTheTwoTilesItTouches() {
		GameView view = new GameView();
		// The map is 12 rows by 10 columns. A hit packs the first tile into the high 16 bits and
		// the second into the low 16, so the down probe gives 0x30113011. One touched tile comes
		// back alone, above the map gives 0, and x = -5 wraps to column 9.
		int[][] map = new int[12][10];
		map[3][4] = 17 | 0x3000;
		map[4][4] = 15 | 0x1000;
		map[3][9] = 18 | 0x3000;
		assertEquals("down, both columns", (map[3][4] << 16) + map[3][4], view.probeTile(map, 48, 24, 0, 1));
		assertEquals("right, both rows", (map[3][4] << 16) + map[4][4], view.probeTile(map, 36, 42, 4, 0));
		assertEquals("left across the seam", (map[3][9] << 16) + map[4][9], view.probeTile(map, -5, 42, -1, 0));
		assertEquals("diagonal, one tile", map[3][4], view.probeTile(map, 36, 30, 4, 1));
		assertEquals("above the map", 0, view.probeTile(map, 48, -20, 0, -1));
	}

	@Test
	public void scoresAreWrittenAndReadBack() {
		// A new GameView reads back what writeScores stored, sign bit 0x80000000 included.
		GameView view = new GameView();
		view.clearFlags = 0x80000005;
		view.hiScore = 1234;
		view.writeScores();
		GameView next = new GameView();
		assertEquals(0x80000005, next.clearFlags);
		assertEquals(1234, next.hiScore);
	}

	@Test
	public void packReadsEntriesInAnyOrderAndRefusesUnknownNames() throws Exception {
		// Reading every entry forward and then in reverse must give the same bytes, so ReadMap
		// finds an entry wherever the stream already stands.
		GameApp app = Phone.app;
		app.indexMap();
		String[] names = app.names.clone();
		byte[][] forward = new byte[names.length][];
		for (int i = 0; i < names.length; i++) {
			forward[i] = app.ReadMap(names[i]);
			assertEquals(names[i], 0x89, forward[i][0] & 0xff);
			assertEquals(names[i], 'D', forward[i][forward[i].length - 5]);
		}
		for (int i = names.length - 1; i >= 0; i--)
			assertArrayEquals(names[i], forward[i], app.ReadMap(names[i]));
		// After a fresh index, the stream skips at most one byte per call, so ReadMap must keep
		// skipping until it reaches entry 1.
		app.indexMap();
		app.PackIS = new DataInputStream(new FilterInputStream(app.PackIS) {
			public long skip(long n) throws IOException {
				return super.skip(Math.min(n, 1));
			}
		});
		assertArrayEquals("past an entry on a stream that skips a byte a call", forward[1], app.ReadMap(names[1]));
		// An unknown name throws with "no img:" followed by the name.
		try {
			app.ReadMap("none.png");
			fail();
		} catch (Exception e) {
			assertEquals("no img:none.png", e.getMessage());
		}
	}

	@Test
	public void highscoreTableKeepsTheBestThreeInOrder() {
		// 300 ties the lowest of the three and stays out, while 301 would enter. Saving 600 drops
		// a's 300 and leaves b, d, c in descending order on a fresh read. An empty name is stored
		// as given, and 950 goes first.
		LocalHighscoreMgmt table = new LocalHighscoreMgmt();
		table.saveHighscore("a", 300);
		table.saveHighscore("b", 900);
		table.saveHighscore("c", 500);
		assertFalse("a tie with the lowest", table.isInHighscore(300));
		assertTrue(table.isInHighscore(301));
		table.saveHighscore("d", 600);
		String[] expected = { "b 900", "d 600", "c 500" };
		LocalHighscoreMgmt.Entry[] read = new LocalHighscoreMgmt().getHighscores();
		assertEquals(3, read.length);
		for (int i = 0; i < 3; i++)
			assertEquals(expected[i], read[i].getName() + " " + read[i].getScore());
		table.saveHighscore("", 950);
		read = new LocalHighscoreMgmt().getHighscores();
		assertEquals("an empty name", " 950", read[0].getName() + " " + read[0].getScore());
	}
}
