/*
 * Runs the launcher end to end in a child JVM: one test starts the built jar and then checks the
 * folders and launch log under a temporary home, and the other starts the repository's script.
 * Both read the merged output through one helper until an expected line appears, and the helper
 * forcibly ends the process on every path out.
 */
package load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/*
 * The two starts, each in a child JVM against the built folders; the process is ended once the awaited line is printed.
 */
public class EditRocketIT
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void installStartWritesTheScratchFolderAndAttemptsTheLoad() throws Exception
	{
		File home = folder.newFolder();
		File installDir = new File("target/editrocket").getAbsoluteFile();
		String java = System.getProperty("java.home") + "/bin/java";
		// The assertions below expect the scratch folder under the temporary folder passed as
		// editrocket.home, not under the real home.
		ProcessBuilder builder = new ProcessBuilder(java, "-Deditrocket.home=" + home, "-jar", installDir + "/editrocket.jar", "a.txt", "b.txt");
		
		assertEquals("Attempting to load . . .", startAndWaitFor(builder, "Attempting to load"));
		File scratch = new File(home, ".editrocket");
		assertTrue(new File(scratch, "logs").isDirectory());
		assertTrue(new File(scratch, "data").isDirectory());
		String launchLog = new String(Files.readAllBytes(new File(scratch, "editrocket_launch_log.txt").toPath()));
		// The trailing newline is part of the match, so a longer path that shares the install
		// folder's prefix would fail.
		assertTrue(launchLog, launchLog.contains("resource directory: " + installDir.toURI().toURL() + "\n"));
	}
	
	@Test
	public void developmentStartLoadsTheApplicationFromTheRepositoryRoot() throws Exception
	{
		File root = new File("").getAbsoluteFile();
		ProcessBuilder builder = new ProcessBuilder(new File(root, "runedit.sh").toString());
		builder.environment().put("JAVA_OPTS", "-Deditrocket.home=" + folder.newFolder());
		
		assertEquals("stand-in application started from: " + root.toURI().toURL(), startAndWaitFor(builder, "stand-in application"));
	}
	
	private static String startAndWaitFor(ProcessBuilder builder, final String start) throws Exception
	{
		// Merging stderr lets the prefix appear on either stream and keeps the child from blocking
		// on an unread error pipe.
		builder.redirectErrorStream(true);
		Process process = builder.start();
		try
		{
			final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			FutureTask<String> reader = new FutureTask<String>(new Callable<String>()
			{
				public String call() throws Exception
				{
					String line = null;
					// Lines are skipped until one starts with the prefix; if output ends first,
					// null comes back and the caller's assertEquals fails.
					while (((line = in.readLine()) != null) && (!line.startsWith(start)))
					{
					}
					return line;
				}
			});
			Thread thread = new Thread(reader);
			thread.setDaemon(true);
			thread.start();
			// After 60 seconds a TimeoutException fails the test, and because the reader is a
			// daemon thread, a read still blocked then cannot hold the JVM open.
			return reader.get(60, TimeUnit.SECONDS);
		}
		finally
		{
			process.destroyForcibly();
		}
	}
}
