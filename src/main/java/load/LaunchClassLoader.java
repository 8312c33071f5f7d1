package load;

import java.net.URL;
import java.net.URLClassLoader;

/*
 * The launcher's class loader: loads the application classes from the places it is given.
 */
public class LaunchClassLoader extends URLClassLoader
{
	public LaunchClassLoader()
	{
		super(new URL[0]);
	}
	
	public void addSearchURL(URL url)
	{
		addURL(url);
	}
}
