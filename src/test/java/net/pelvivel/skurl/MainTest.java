package net.pelvivel.skurl;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File scripts = new File("plugins/Skript/scripts");

	//Starts the stand-in server with these console lines and returns what it printed:
	String run(String lines, String... plugins) throws Exception {
		scripts.mkdirs();
		// Main.skriptIsInstalled is static, so it is reset here so that one run's value does not
		// carry into the next.
		Main.skriptIsInstalled = false;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setIn(new ByteArrayInputStream(lines.getBytes("UTF-8")));
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Server.main(plugins);
		} finally {
			// This is restored in finally, so a run that throws still leaves System.out as it was.
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	String url(String text) throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.toURI().toString();
	}

	String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(scripts, "skURL-" + name + ".sk").toPath()), "UTF-8");
	}

	@After
	public void clean() {
		for(File f : scripts.listFiles()) {
			f.delete();
		}
	}

	@Test
	public void warnsOnEnableAndJoinOnlyWithoutSkript() throws Exception {
		String out = run("join Steve\n");
		assertTrue(out.contains("Check for the Skript Plugin§8!\n" + Main.pr + "§cSkript isn't installed"));
		assertTrue(out.contains("[Steve] " + Main.pr + "§cSkript isn't installed"));
		assertFalse(run("join Steve\n", "Skript").contains("isn't installed"));
	}

	@Test
	public void skriptSavesDownloadAndReloads() throws Exception {
		String out = run("skurl skript " + url("on load:\n") + "\n");
		assertEquals("on load:\n", read("Download"));
		assertTrue(out.contains("Unknown command: sk reload skURL-Download"));
	}

	@Test
	public void packetAnnouncesAndSavesEachEntry() throws Exception {
		// The outer file lists entries as URL,name,author,version separated by semicolons, and the
		// name "My Script" is expected as skURL-MyScript.sk, with the space dropped.
		String out = run("skURL packet " + url(url("one") + ",My Script,Ann,1.0;" + url("two") + ",other,Bob,2.5;\n") + "\n");
		assertEquals("one", read("MyScript"));
		assertEquals("two", read("other"));
		assertTrue(out.contains("Author§8: §7Ann") && out.contains("Version§8: §72.5"));
	}

	@Test
	public void refusesUsageBadUrlEscapeAndPermission() throws Exception {
		String out = run("skurl skript\nskurl get x\nskurl skript nourl\nskurl packet "
				+ url(url("evil") + ",a/../../evil,Eve,1") + "\njoin Steve\n/skurl skript " + url("x") + "\n");
		// Three pieces means the usage line was printed exactly twice, once for the line without a
		// URL and once for the unknown "get" subcommand.
		assertEquals(3, out.split("/skURL <packet/skript> <URL>").length);
		assertTrue(out.contains("no protocol: nourl"));
		assertTrue(out.contains("Invalid skript name: a/../../evil"));
		assertFalse(new File("plugins/Skript/evil.sk").exists());
		assertTrue(out.contains("[Steve] " + Main.pr + "§cYou don't have the permission"));
		// Nothing may be saved, because the escaping name is refused and the player lacks
		// permission.
		assertEquals(0, scripts.list().length);
	}
}
