/*
 * Three saved scores just under ten million fill the three-entry table, so clearing stage 19
 * brings no name form. The table shows at once, and its back command leads to the main menu.
 */
package gm;

import static org.junit.Assert.*;

import org.junit.Test;

public class NoEntryTest {

	@Test
	public void aScoreBelowTheTableShowsItAtOnceAndReturnsToTheMainMenu() throws Exception {
		Phone.start("memory");
		for (int i = 1; i <= 3; i++)
			Phone.app.highMgmt.saveHighscore("P" + i, 10000000 - i);
		Phone.play(19);
		Phone.hold('6', () -> "最高分".equals(Phone.current().getTitle()));
		assertTrue(Phone.form("最高分").startsWith("1. P1 9999999\n"));
		Phone.command("返回");
		Phone.shows(Phone.app.menu);
	}
}
