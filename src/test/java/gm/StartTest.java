/*
 * While the splash is at phase 7, the host pauses the app and a call form replaces it, then
 * resumes with the splash shown again. The title must still come up with all 86 tiles loaded.
 */
package gm;

import static org.junit.Assert.*;

import com.lm.nttdocomo.ui.Display;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {

	@Test
	public void splashHandsOverToTheLoadedGameViewAlsoAfterACallPausesAndHidesIt() throws Exception {
		GameApp app = Phone.launch("memory");
		Logo logo = app.logo;
		Phone.waitFor(() -> logo.phase == 7);
		MIDletAccess host = MIDletBridge.getMIDletAccess(app);
		host.pauseApp();
		Display.display.setCurrent(new Form("来电"));
		Thread.sleep(1500);
		host.startApp();
		Display.display.setCurrent(logo);
		GameView view = Phone.title();
		for (int i = 0; i < 86; i++)
			assertNotNull("tile " + i, view.tiles[i]);
	}
}
