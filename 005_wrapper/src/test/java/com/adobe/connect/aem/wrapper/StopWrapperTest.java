package com.adobe.connect.aem.wrapper;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs StopWrapper as its users do: a JVM of its own against a sling.home. */
class StopWrapperTest {

	@TempDir
	Path dir;

	@Test
	void stopsTheLaunchpadRunningInSlingHome() throws Exception {
		// The launchpad's own command line, with its launcher jar where it looks for it.
		Path resources = Files.createDirectories(dir.resolve("cp/resources"));
		// The jar that holds MainDelegate serves as the launcher's base jar.
		Files.copy(jarOf("org.apache.sling.launchpad.base.app.MainDelegate"),
				resources.resolve("org.apache.sling.launchpad.base.jar"));
		Path home = dir.resolve("sling");
		Process instance = new ProcessBuilder(java(), "--add-opens", "java.base/java.net=ALL-UNNAMED",
				"-cp", jarOf("org.apache.sling.launchpad.app.Main") + File.pathSeparator + dir.resolve("cp"),
				"org.apache.sling.launchpad.app.Main", "start", "-c", home.toString(), "-f", "-")
				.redirectErrorStream(true).redirectOutput(dir.resolve("instance.log").toFile()).start();
		try {
			// Waits at most 300 × 100 ms = 30 s for "Startup completed". The loop does not fail on
			// timeout, so a slow start shows up as a later assertion failure.
			for (int i = 0; i < 300 && !Files.readString(dir.resolve("instance.log")).contains("Startup completed"); i++) {
				Thread.sleep(100);
			}
			// StopWrapper exits with 0 when it stopped the instance.
			assertEquals(0, stopWrapper(home));
			assertTrue(instance.waitFor(30, SECONDS));
			assertEquals(0, instance.exitValue());
			assertTrue(Files.readString(dir.resolve("instance.log")).contains("Apache Sling has been stopped"));
		} finally {
			// Runs in finally so a failed assertion never leaves the instance's JVM running. It
			// does nothing once the process has exited.
			instance.destroyForcibly();
		}
	}

	@Test
	void passesOnTheCodeWhenNothingRunsThere() throws Exception {
		// With nothing running in the directory, StopWrapper passes on exit code 4.
		assertEquals(4, stopWrapper(dir));
	}

	private int stopWrapper(Path slingHome) throws Exception {
		// The classpath holds StopWrapper's own jar and the launchpad app jar.
		Process p = new ProcessBuilder(java(), "-cp",
				jarOf(StopWrapper.class.getName()) + File.pathSeparator + jarOf("org.apache.sling.launchpad.app.Main"),
				StopWrapper.class.getName(), slingHome.toString())
				.redirectErrorStream(true).redirectOutput(dir.resolve("stopwrapper.log").toFile()).start();
		assertTrue(p.waitFor(60, SECONDS));
		return p.exitValue();
	}

	private static Path jarOf(String className) throws Exception {
		// The code source location may be a class directory rather than a jar.
		return Path.of(Class.forName(className).getProtectionDomain().getCodeSource().getLocation().toURI());
	}

	private static String java() {
		// Child JVMs use the same Java installation as this test.
		return Path.of(System.getProperty("java.home"), "bin", "java").toString();
	}
}
