package gm;

import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {

	@Test
	public void mainMenuScreensLeadBackToItAndNewGameGoesToStageSelect() throws Exception {
		GameView view = Phone.start("memory");
		GameApp app = Phone.app;
		Phone.key(Phone.LEFT_SOFT);
		Phone.shows(app.menu);
		Phone.choose(1);
		assertEquals("还没有最高分记录", Phone.form("最高分"));
		Phone.command("返回");
		Phone.shows(app.menu);
		Phone.choose(2);
		assertTrue(Phone.form("帮助").startsWith("游戏描述"));
		Phone.command("返回");
		Phone.shows(app.menu);
		Phone.choose(3);
		Phone.waitFor(() -> Phone.current() instanceof about);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.shows(app.menu);
		Phone.choose(0);
		Phone.waitFor(() -> view.nSceneCode == 1 && Phone.current() == view);
	}
}
