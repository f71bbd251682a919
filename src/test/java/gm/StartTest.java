package gm;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashHandsOverToTheLoadedGameView() throws Exception {
		GameView view = Phone.start("memory");
		for (int i = 0; i < 86; i++)
			assertNotNull("tile " + i, view.tiles[i]);
	}
}
