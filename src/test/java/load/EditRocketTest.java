/*
 * Unit checks of three launcher pieces on files made in a temporary folder: the install-folder
 * lookup, the class loader fed a jar that is compiled and packed at run time, and the splash panel
 * given a file that is not an image.
 */
package load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EditRocketTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void makeURLAnswersTheFolderOnlyWhenBothFilesAreThere() throws Exception
	{
		File dir = folder.newFolder();
		new File(dir, "data").mkdir();
		new File(dir, "editrocket.jar").createNewFile();
		File marker = new File(dir, "data/base.erf");
		marker.createNewFile();
		URL base = dir.toURI().toURL();
		
		// With both the jar and data/base.erf present, makeURL must return the base URL itself,
		// and once the marker is deleted it must return null.
		assertEquals(base, EditRocket.makeURL(base, "editrocket.jar", "data/base.erf"));
		marker.delete();
		assertNull(EditRocket.makeURL(base, "editrocket.jar", "data/base.erf"));
	}
	
	@Test
	public void loaderLoadsAClassFromAJarGivenThroughAddSearchURL() throws Exception
	{
		File dir = folder.newFolder();
		File source = new File(dir, "Probe.java");
		Files.write(source.toPath(), "public class Probe {}".getBytes());
		// getSystemJavaCompiler needs a JDK; a result of 0 means Probe.class was written next to
		// the source.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		File jar = new File(dir, "probe.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry("Probe.class"));
		out.write(Files.readAllBytes(new File(dir, "Probe.class").toPath()));
		out.close();
		
		LaunchClassLoader loader = new LaunchClassLoader();
		loader.addSearchURL(jar.toURI().toURL());
		// Probe exists only inside the jar and not on the test classpath, so the parent cannot
		// supply it and this loader must define it.
		assertSame(loader, loader.loadClass("Probe").getClassLoader());
	}
	
	@Test(expected = IOException.class)
	public void splashPanelThrowsForAnImageThatCannotBeRead() throws Exception
	{
		// The file has a PNG name but holds text, so only its content leads ImageIO to find no
		// reader.
		File notAnImage = folder.newFile("editrocket.png");
		Files.write(notAnImage.toPath(), "not an image".getBytes());
		new LaunchScreenPanel(notAnImage.toURI().toURL());
	}
}
