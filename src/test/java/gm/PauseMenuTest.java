package gm;

import static org.junit.Assert.*;

import org.junit.Test;

public class PauseMenuTest {

	@Test
	public void pauseMenuScreensLeadBackToItAndRightSoftKeyQuits() throws Exception {
		GameView view = Phone.start("memory");
		GameApp app = Phone.app;
		Phone.play(0);
		Phone.key(Phone.LEFT_SOFT);
		Phone.shows(app.pausemenu);
		Phone.choose(2);
		Phone.form("最高分");
		Phone.command("返回");
		Phone.shows(app.pausemenu);
		Phone.choose(3);
		Phone.form("帮助");
		Phone.command("返回");
		Phone.shows(app.pausemenu);
		Phone.choose(4);
		Phone.waitFor(() -> Phone.current() instanceof about);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.shows(app.pausemenu);
		Phone.choose(0);
		Phone.shows(view);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(Phone::quit);
	}
}
