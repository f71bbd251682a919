package gm;

import com.lm.nttdocomo.ui.Display;
import com.lm.nttdocomo.ui.IApplication;

import java.util.Enumeration;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Starts the game under MicroEmulator's Headless host, once per JVM, and drives it as the host does. */
class Phone {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5;

	static GameApp app;

	static GameView view;

	/** Starts gm.GameApp with the given RMS ("memory" or "file") and waits for the title screen. */
	static GameView start(String rms) throws Exception {
		launch(rms);
		return title();
	}

	/** Starts gm.GameApp and returns it while its splash shows. */
	static GameApp launch(String rms) throws Exception {
		Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "gm.GameApp" });
		waitFor(() -> IApplication.getCurrentApp() != null);
		return app = (GameApp) IApplication.getCurrentApp();
	}

	/** Waits for the title screen. */
	static GameView title() throws Exception {
		waitFor(() -> current() instanceof GameView && ((GameView) current()).nSceneCode == 0);
		return view = app.mainclass;
	}

	static Displayable current() {
		return Display.display == null ? null : Display.display.getCurrent();
	}

	static DisplayAccess host() {
		return MIDletBridge.getMIDletAccess(app).getDisplayAccess();
	}

	static void press(int code) {
		host().keyPressed(code);
	}

	static void key(int code) throws Exception {
		press(code);
		Thread.sleep(200);
		host().keyReleased(code);
		Thread.sleep(100);
	}

	/** Holds a key until the check passes, then lets it go. */
	static void hold(int code, Check check) throws Exception {
		press(code);
		waitFor(check);
		host().keyReleased(code);
	}

	/** From the title, through stage select, into play on the given stage (0 to 19). */
	static void play(int stage) throws Exception {
		key('0');
		waitFor(() -> view.nSceneCode == 1);
		while (view.stage != stage)
			key('2');
		key(FIRE);
		waitFor(() -> view.nSceneCode == 2);
	}

	/** Opens a menu's high-score table, help and about screens in turn (from entry first on); each leads back to it. */
	static void screensLeadBackTo(List menu, int first) throws Exception {
		shows(menu);
		choose(first);
		if (!form("最高分").equals("还没有最高分记录"))
			throw new AssertionError("table is not empty");
		command("返回");
		shows(menu);
		choose(first + 1);
		if (!form("帮助").startsWith("游戏描述"))
			throw new AssertionError("no help text");
		command("返回");
		shows(menu);
		choose(first + 2);
		waitFor(() -> current() instanceof about);
		key(RIGHT_SOFT);
		shows(menu);
	}

	/** Selects an entry of the shown list, as its select key does. */
	static void choose(int index) {
		List list = (List) current();
		list.setSelectedIndex(index, true);
		host().commandAction(List.SELECT_COMMAND, list);
	}

	/** Fires the shown screen's command with this label. */
	static void command(String label) {
		Enumeration e = host().getCurrentUI().getCommandsUI().elements();
		while (e.hasMoreElements()) {
			CommandUI c = (CommandUI) e.nextElement();
			if (c.getCommand().getLabel().equals(label)) {
				host().commandAction(c.getCommand(), current());
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + current());
	}

	static String text(Form form) {
		String s = "";
		for (int i = 0; i < form.size(); i++)
			if (form.get(i) instanceof StringItem)
				s += ((StringItem) form.get(i)).getText();
		return s;
	}

	/** Waits for a form with this title and returns its text. */
	static String form(String title) throws Exception {
		waitFor(() -> current() instanceof Form && title.equals(current().getTitle()));
		return text((Form) current());
	}

	/** The colour the game canvas shows at this point of the 120x120 play field. */
	static int pixel(int x, int y) {
		Image screen = Image.createImage(view.getWidth(), view.getHeight());
		view.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x + (view.getWidth() - 120) / 2, y + (view.getHeight() - 120) / 2, 1, 1);
		return rgb[0] & 0xffffff;
	}

	static void shows(Object screen) throws Exception {
		waitFor(() -> current() == screen);
	}

	static boolean quit() {
		return MIDletBridge.getCurrentMIDlet() != app;
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(Check check) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; showing " + current());
			Thread.sleep(20);
		}
	}

	/** A second run of the game, in its own JVM: prints what it restored. */
	public static void main(String[] args) throws Exception {
		start("file");
		LocalHighscoreMgmt.Entry best = app.highMgmt.getHighscores()[0];
		System.out.println("restored " + best.getName() + " " + best.getScore() + " " + view.hiScore + " " + view.clearFlags);
		System.exit(0);
	}
}
