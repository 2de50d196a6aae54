/*
 * Runs ExitRun twice in child JVMs over one temporary working directory, each started with this
 * JVM's java binary and class path and the stub server's port. The "save" run changes data and
 * leaves through the GUI. The "show" run starts again and prints what it restored, and the test
 * compares that line by line.
 */
package jSMS;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExitTest {
	@BeforeClass
	public static void start() throws Exception {
		TestProgram.start();
	}

	private static String runProgram(File work, String phase) throws Exception {
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), ExitRun.class.getName(), work.getPath(),
				String.valueOf(TestProgram.server.getPort()), phase).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The child's output is the failure message, so a nonzero exit shows what the child
		// printed.
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	@Test
	public void exitSavesTheChangesAndTheColumnsAndTheNextStartShowsThem() throws Exception {
		File work = Files.createTempDirectory("jSMS").toFile();
		runProgram(work, "save");
		String shown = runProgram(work, "show");
		// Cutting at the first "operadora=" drops whatever the program printed while starting.
		assertEquals("operadora=123\ncomentarios=321\ncontato=Salvo: (11) 91230031\nperfil=Perfil salvo\noperadora escolhida=Livre\nhistorico ordenado=1\njanela=true\n",
				shown.substring(shown.indexOf("operadora=")));
	}
}
