/*
 * Deletes MicroEmulator's stored data, clears stage 19 with file RMS, and names the new best score
 * "Bo". It then runs Phone.main in a second JVM with the same home directory and checks what that
 * run restores.
 */
package gm;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class RestartTest {

	@Test
	public void theTableClearedStagesAndBestScoreComeBackAfterARestart() throws Exception {
		String home = System.getProperty("user.home");
		// Deleting ~/.microemulator empties the file-backed table, so the name form is sure to
		// appear.
		new ProcessBuilder("rm", "-rf", home + "/.microemulator").start().waitFor();
		GameView view = Phone.start("file");
		Phone.play(19);
		Phone.hold('6', () -> Phone.current() instanceof Form);
		Phone.form("输入最高分");
		((TextField) ((Form) Phone.current()).get(1)).setString("Bo");
		Phone.command("确定");
		Phone.form("最高分");

		// The surefire class path is read first; java.class.path is used when it is unset.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process second = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", cp, "-Djava.awt.headless=true", "-Duser.home=" + home, "gm.Phone").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(second.getInputStream(), "UTF-8"));
		String line;
		// Skips other output. If the second JVM ends without printing, line is null and the assert
		// fails.
		while ((line = out.readLine()) != null && !line.startsWith("restored "))
			;
		second.destroy();
		// Only stage 19 was cleared, so clearFlags is 1 << 19 = 524288; the table score and
		// hiScore both equal this run's score.
		assertEquals("restored Bo " + view.nScore + " " + view.nScore + " " + (1 << 19), line);
	}
}
