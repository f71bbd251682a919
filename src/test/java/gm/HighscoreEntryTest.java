/*
 * Clears stage 19 on an empty table, so the score is a new best. The name form refuses an empty
 * name and accepts "Ann", and the table is shown and stored. Its back command leads to the pause
 * menu, whose new game starts play on the first fire press.
 */
package gm;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class HighscoreEntryTest {

	@Test
	public void aNewBestScoreIsNamedSavedAndShownBeforeThePauseMenuWhoseNewGameStartsAtOnce() throws Exception {
		GameView view = Phone.start("memory");
		Phone.play(19);
		Phone.hold('6', () -> Phone.current() instanceof Form);
		Phone.form("输入最高分");
		Phone.command("确定");
		Thread.sleep(300);
		assertEquals("an empty name keeps the form", "输入最高分", Phone.current().getTitle());
		((TextField) ((Form) Phone.current()).get(1)).setString("Ann");
		Phone.command("确定");
		assertEquals("1. Ann " + view.nScore + "\n", Phone.form("最高分"));
		// A new LocalHighscoreMgmt reads the table back from storage, so the name was written, not
		// just held in memory.
		assertEquals("Ann", new LocalHighscoreMgmt().getHighscores()[0].getName());
		Phone.command("返回");
		Phone.shows(Phone.app.pausemenu);
		Phone.choose(1);
		Phone.waitFor(() -> view.nSceneCode == 1 && Phone.current() == view);
		Phone.key(Phone.FIRE);
		// The wait leaves the scene time to change; scene 2 after it shows that one fire press
		// left stage select.
		Thread.sleep(1500);
		assertEquals("the first press starts play", 2, view.nSceneCode);
	}
}
