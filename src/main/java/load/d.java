package load;

import java.net.URL;
import java.net.URLClassLoader;

/*
 * The launcher's class loader: loads the application classes from the places it is given.
 */
public class d extends URLClassLoader
{
	public d()
	{
		super(new URL[0]);
	}
	
	public void addSearchURL(URL url)
	{
		addURL(url);
	}
	
	public void da(URL url)
	{
		addSearchURL(url);
	}
	
	public Class tx(String className) throws ClassNotFoundException
	{
		return loadClass(className);
	}
}
