/*
 * Launches the application. main logs JVM details, finds the install directory through getBaseURL
 * (which tries makeURL and searchForFile in turn) and picks a writable home through getUserHome,
 * verifyUserHome, checkWrite and getUserHomeError. It then creates a scratch directory with logs
 * and data subfolders, opens a launch log and may show a splash window. After that it builds the
 * main application class reflectively and disposes the splash. The static fields resourceURL,
 * launchLog, decoder and staticUserHome are filled during main and read by the helpers, so
 * getUserHome's fallbacks need resourceURL to be set first. Any uncaught failure ends in an error
 * dialog and System.exit(0).
 */
package load;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.theme.SkyBlue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * All state and helpers are static; main creates an instance only so getBaseURL and the dev-mode
 * loader can call getClass() on it.
 */
public class EditRocket
{
	/**
	 * Inserted into the Mac application bundle path that getBaseURL probes, giving a folder name
	 * like EditRocket3_3.app.
	 */
	public static String versionName				= "3_3";
	/**
	 * searchForFile prefers entries whose lowercased path contains this string; it has only digits
	 * and underscores, so lowercasing does not affect the match.
	 */
	public static String fullVersion				= "3_3_1";
	/**
	 * Base directory of the installed resources. It is set once in main and must end in a slash,
	 * because callers append relative paths straight onto its string form.
	 */
	public static URL resourceURL					= null;
	/**
	 * Stays null until main opens the launch log file; log() quietly does nothing while it is
	 * null.
	 */
	public static PrintWriter launchLog			= null;
	/**
	 * Shared by every decode() call; decode creates it on demand if main has not yet done so.
	 */
	public static decz decoder						= null;
	/**
	 * Set at the start of main and read by getBaseURL's Linux/Unix location search; getUserHome
	 * reads its own local copy instead.
	 */
	public static String userName					= null;
	/**
	 * Caches the first result of getUserHome, so the override, candidate and write checks run only
	 * once per process.
	 */
	public static String staticUserHome			= null;
	
	/**
	 * A static initializer runs before main, so the property is set before any sort can run.
	 */
	static
	{
		// Makes Arrays and Collections sorts use the older merge sort, which does not throw on a
		// comparator that breaks its contract.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
	}
	
	public static void main(String args[])
	{	
		try
		{		
			System.out.println("launching EditRocket . . .");
			
			// This flag only changes the exit message when no resource directory is found;
			// otherwise the launch goes on after a console warning.
			boolean unsupportedJavaFound = false;
			try
			{
			    userName = System.getProperty("user.name");
			    System.out.println("userName: " + userName);
			}
			catch(Exception e)
			{
			}
			catch(Error e)
			{
			}
			
			//  get system properties
			//  check java version
			String pathSep = System.getProperty("path.separator");
			String libPath = System.getProperty("java.library.path");
			String javaVersion = System.getProperty("java.version");
			String javaVendor = System.getProperty("java.vm.vendor");
				
			try
			{
				if (javaVendor != null)
				{
					// The vendor is lowercased and checked against three accepted names; if it
					// contains none of them, a warning is printed, but nothing is stopped here.
					if ((javaVendor.toLowerCase().indexOf("apple") < 0) && (javaVendor.toLowerCase().indexOf("sun") < 0) && (javaVendor.toLowerCase().indexOf("oracle") < 0))
					{
						unsupportedJavaFound = true;
						System.out.println("");
						System.out.println("*******************");
						System.out.println("");
						System.out.println("WARNING: Unsupported Java Version Found: " + javaVendor);
						System.out.println("Please use an Oracle, Sun or Apple version of Java.");
						System.out.println("");
						System.out.println("*******************");
					}
				}	
			}
			catch(Exception e)
			{
			}
			System.out.println("libraryPath: " + libPath);
			System.out.println("javaVersion: " + javaVersion);
			System.out.println("javaVendor: " + javaVendor);
				
			// The instance is used only as an anchor for getClass() resource and class loader
			// lookups.
			EditRocket mainIHH = new EditRocket();	// construct so we can make use of outside methods.
			
			String dev = System.getProperty("editrocket.dev");
			
			// A candidate directory is accepted only if both marker files exist under it; dev mode
			// uses the script and an ASCII table as markers instead of the jar and base.erf.
			if ((dev != null) && (dev.equals("true")))
			{
				resourceURL = getBaseURL(mainIHH, "runedit.sh", "data/ascii_table.txt", "/load/");
			}
			else
			{				
				resourceURL = getBaseURL(mainIHH, "editrocket.jar", "data/base.erf", "/load/");				
			}	
				
			// Null means every strategy in getBaseURL failed, so the launch cannot find its
			// resources and exits here.
			if (resourceURL == null)			
			{				
				if (unsupportedJavaFound)	
				{
					showMessageDialog("WARNING: Unsupported Java vendor found: " + javaVendor + "\n\nPlease use a Sun or Apple version of Java.\n\n");
					System.exit(0);
				}
				
				showMessageDialog("EditRocket was unable to launch.\nThe java.library.path property may not be complete.\nThis could be caused by directories in the Java extensions folder.\nPlease remove these directories and try again.");
				System.exit(0);
			}

			String resourceLocation = "";
			if (resourceURL != null)
			{
				resourceLocation = resourceURL.toString();	
			}
			
			System.out.println("resource directory: " + resourceLocation);

			String userHome = getUserHome();
			System.out.println("user.home: " + userHome);
			
			// getAppName yields "EditRocket" on Windows and Mac and ".editrocket" elsewhere, so on
			// Linux the scratch directory might be /home/u/.editrocket.
			String appName = getAppName("EditRocket");
					
			String scratchDir = userHome + File.separator + appName;
			File ihhScratch = new File(scratchDir);
			System.out.println("EditRocket Scratch Directory: " + ihhScratch);
			
			if (!ihhScratch.exists())
			{
			    boolean ihhScratchCreated = false;
			    System.out.println("EditRocket Scratch Directory does not exist");
			    try
			    {
			        boolean created = ihhScratch.mkdir();
				    System.out.println("make .editrocket dir = " + created);
				    if (ihhScratch.exists())
				    {
				        System.out.println("scratch directory now exists");
				        ihhScratchCreated = true;
				    }
				}
				catch (Exception e)
				{
				    System.out.println("Unable to create .editrocket dir: " + e.getMessage());
				}
				
				// If the scratch directory cannot be made, the launch log goes straight into the
				// user home. The logs and data paths below still use scratchDir.
				if (!ihhScratchCreated)
				{
				    ihhScratch = new File(userHome);
				    System.out.println("setting editrocket write directory to: " + ihhScratch);
				}
			}
			else
			{
			    System.out.println("EditRocket Scratch Directory exists");
			}
			
		    try
			{
			    System.out.println("checking for sub directories");
				String logsDirLocation = scratchDir + "/logs";	
				String dataDirLocation = scratchDir + "/data";	
				
				File logsDir = new File(logsDirLocation);
					
				if (!logsDir.exists())
				{
					System.out.println("creating logs dir");
					boolean created = logsDir.mkdir();
					System.out.println("make logs dir = " + created);
				}
								
				File dataDir = new File(dataDirLocation);
				if (!dataDir.exists())
				{
					System.out.println("creating data dir");
					boolean created = dataDir.mkdir();
					System.out.println("make data dir = " + created);
				}				
			}
			catch (Exception e)
			{
				System.out.println("An error occurred creating directories: " + e.toString());
			}
		
			// FileWriter opens without append, so each launch replaces the previous launch log.
			String launchLogName = ihhScratch.toString() + File.separator + "editrocket_launch_log.txt";
			System.out.println("editrocket launch log: " + launchLogName);
			
			File launchLogF = new File(launchLogName);
			System.out.println("launch log file = " + launchLogF);
			
			// If the writer cannot be opened, launchLog stays null and every later log() call is
			// ignored, while console output continues.
			try
            {
                FileWriter writer = new FileWriter(launchLogF);
                launchLog = new PrintWriter(writer);
            }
            catch (Exception e)
            {
                System.out.println("unable to create writer for launch log.  error = " + e.getMessage());
            }
            catch (Error e)
            {
                System.out.println("unable to create writer for launch log.  error = " + e.getMessage());
            }
			
			log("EditRocket is launching . . .");
			log("user.home: " + userHome);
			log("resource directory: " + resourceLocation);
			log("scratch directory: " + ihhScratch);
			log("library path: " + libPath);
			log("java version: " + javaVersion);	
						
			print("Checking for graphics properties");
			// readFile joins lines with no separator and no trimming, so advanced graphics are
			// disabled only when the file's text, ignoring blank lines and case, is exactly
			// "true".
			try
			{
			    File graphicsProperties = new File(scratchDir + "/data/graphics_properties.txt");
			    print("graphics properties file: " + graphicsProperties);
			    if ((graphicsProperties != null) && (graphicsProperties.exists()))
			    {
			        String disableAdvancedGraphics = readFile(graphicsProperties);
			        if ((disableAdvancedGraphics != null) && (disableAdvancedGraphics.equalsIgnoreCase("true")))
			        {
			            print("disabling advanced graphics");
			            System.setProperty("", "false");
			            System.setProperty("", "true");
						System.setProperty("com.apple.hwaccel", "false");
			        }
			    }
		    }
		    catch (Exception e)
		    {
		        print("An error occurred checking graphics properties");
		    }
		    catch (Error e)
		    {
		        print("An error occurred checking graphics properties");
		    }
		    					
			// Plain string concatenation, which relies on resourceLocation ending in a slash, as
			// getBaseURL's results do.
			URL path0 = new URL(resourceLocation + "data/run.erf");
			URL path1 = new URL(resourceLocation + "editrocket.jar");
			
			log("path0: " + path0);
			log("path1: " + path1);
						
			System.out.println("path0: " + path0);
			System.out.println("path1: " + path1);
						
			String fromApp = System.getProperty("from_application");
			// The screen menu bar ends up enabled unless the process was started with
			// from_application=true and apple.laf.useScreenMenuBar already set to false.
			if ((fromApp != null) && (fromApp.equalsIgnoreCase("true")))
			{
			    String useScreenMenuBar = System.getProperty("apple.laf.useScreenMenuBar");
			    if ((useScreenMenuBar != null) && (useScreenMenuBar.equalsIgnoreCase("false")))		   			   				   				    
			    {
			        log("apple.laf.useScreenMenuBar override: setting to false");
			        System.setProperty("apple.laf.useScreenMenuBar", "false");
			    }
			    else
			    {
			        System.setProperty("apple.laf.useScreenMenuBar", "true");		   			   				   
                }			    				   				    
			}
			else
			{
				System.setProperty("apple.laf.useScreenMenuBar", "true");
			}
										
				JFrame frame = null;
				
				// The splash is shown only when the windowsexe property is not "true" and the OS
				// is not a Mac.
				boolean showScreen = true;	
				try
				{
					String windowsExe = System.getProperty("windowsexe");
					if ((windowsExe != null) && (windowsExe.equals("true")))
					{
						showScreen = false;
					}
				}
				catch(Exception e)
				{
				}
				
				if (EditRocket.isMac())
				{
					showScreen = false;
				}
				
				System.out.println("showScreen: " + showScreen);
				
				// Created here so the decode() calls in the splash code reuse one decoder.
				decoder = new decz();
				
				if (showScreen)
				{
				    try
				    {
				        URL imageURL = getBaseResource(resourceURL, "/icons/editrocket_plain24.gif");
            			
            			System.out.println("image location: " + imageURL);	    			
    					log("image location: " + imageURL);
    					// Decoded before the image splash is tried, so the text fallback in the
    					// catch below can reuse it.
    					String text = decode("");
    					
    					try
						{
						    URL url = getBaseResource(resourceURL, "/icons/editrocket.png");
							
						    System.out.println("screen image location: " + url);
							log("screen image location: " + url);
							LaunchScreenPanel screenPanel = new LaunchScreenPanel(url);				    				    
						    frame = new JFrame("EditRocket");
							frame.getContentPane().add(screenPanel);
							frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		    				JFrame.setDefaultLookAndFeelDecorated(false);
		    				frame.setUndecorated(true);
					        // setLocationRelativeTo(null) on a not yet sized frame puts its
					        // top-left corner at the screen centre, and pack() keeps that
					        // location.
					        frame.setLocationRelativeTo(null);
			            	ImageIcon icon2 = new ImageIcon(imageURL);
			            	Image logoImage = icon2.getImage();
			            	frame.setIconImage(logoImage);
			            	frame.pack();
			            				            	
			            	// The corner is shifted left 186 and up 89 pixels; on a 1920x1080
			            	// screen (960,540) becomes (774,451). This centres the window only if
			            	// its packed size is about 372 by 178.
			            	Point location1 = frame.getLocation();
			            	int start_width = (int) location1.getX();
			            	int start_height = (int) location1.getY();
			            	int new_width = start_width - 186;
			            	int new_height = start_height - 89;
			            	frame.setLocation(new Point(new_width, new_height));
			            				            	
					        frame.setVisible(true);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							
							String sub_title = decode("");
							frame = new JFrame(text);
			        		frame.setContentPane(new LaunchTextPanel(text, sub_title));
			              	frame.setSize(375,180);	
			                frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            				JFrame.setDefaultLookAndFeelDecorated(false);
            				frame.setUndecorated(true);
            				frame.setLocationRelativeTo(null);
			            	ImageIcon icon2 = new ImageIcon(imageURL);
			            	Image logoImage = icon2.getImage();
			            	frame.setIconImage(logoImage);
        					frame.setVisible(true);
						}
						catch(Error e)
						{
							e.printStackTrace();
						}
						    				    	
					}
					catch(Exception e)
					{
					    System.out.println("Unable to show launch screen: " + e.getMessage());
					    log("Unable to show launch screen: " + e.getMessage());
					}
					catch(Error e)
					{
					    System.out.println("Unable to show launch screen: " + e.getMessage());
					    log("Unable to show launch screen: " + e.getMessage());
					}
				}
			
				String devMode = System.getProperty("editrocket.dev");
				if ((devMode != null) && (devMode.equals("true")))
				{
					try
					{
						// The Plastic look and feel and its colour tweaks are applied only in dev
						// mode and never on a Mac.
						if (!isMac())
						{
							PlasticLookAndFeel.setPlasticTheme(new SkyBlue());
					        
					        // We choose the Plastic L&F
					        
					        UIManager.put("Application.useSystemFontSettings", Boolean.TRUE);
					        Options.setDefaultIconSize(new Dimension(18, 18));
					        
					        Options.setPopupDropShadowEnabled(true);
					        String plasticXPName = "com.jgoodies.looks.plastic.PlasticXPLookAndFeel";
					        
							try
							{
						  	    UIManager.setLookAndFeel(plasticXPName);
						  	}
						 	catch (Exception e)
						 	{
						 	    System.out.println("can't set look and feel: " + e.getMessage());
						 	}
							
						    // Swaps tab colours: the look and feel's selected colour becomes the
						    // unselected colour, and selected tabs get light blue (195,212,232).
						    Color c = UIManager.getColor("TabbedPane.selected");
						    System.out.println("c: " + c);
						    UIManager.put("TabbedPane.unselected", c);
					        UIManager.put("TabbedPane.selected", new Color(195, 212, 232));
					        UIManager.put("TabbedPane.selectHighlight", new Color(195,212,232));	// sky blue
					        UIManager.put("Viewport.background", new ColorUIResource(Color.WHITE));
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					catch(Error e)
					{
						e.printStackTrace();
					}
					
					// Dev-mode loading is fully reflective. The class named by
					// editrocket.class.loader needs a public no-arg constructor and public
					// addSearchURL(URL) and loadClass(String) methods, and the class named by
					// editrocket.load.class starts the app from its no-arg constructor. Failures
					// are only printed.
					try
					{
						String loaderClassName = System.getProperty("editrocket.class.loader");
						Class cls = mainIHH.getClass();
						ClassLoader loader = cls.getClassLoader();
						Class loaderClass = loader.loadClass(loaderClassName);						
						Object loaderObject = loaderClass.newInstance();
						
						Class params[] = new Class[1];
						params[0] = URL.class;
						Object prams[] = new Object[1];
						prams[0] = resourceURL;
						Method addMethod = loaderClass.getMethod("addSearchURL", params);
						addMethod.invoke(loaderObject, prams);
						
						Class params2[] = new Class[1];
						params2[0] = String.class;
						
						String loadClassName = System.getProperty("editrocket.load.class");
						
						Object prams2[] = new Object[1];
						prams2[0] = loadClassName;
						Method loadMethod = loaderClass.getMethod("loadClass", params2);
						Class applicationClass = (Class) loadMethod.invoke(loaderObject, prams2);
						applicationClass.newInstance();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					catch(Error e)
					{
						e.printStackTrace();
					}
				}
				else
				{				
					// Production mode searches the run.erf data file and the jar named from
					// resourceLocation, both built earlier as path0 and path1.
					LaunchClassLoader loader = new LaunchClassLoader();
					loader.addSearchURL(path0);
					loader.addSearchURL(path1);
							
					System.out.println("Attempting to load . . .");
					log("Attempting to load . . .");
			
					boolean loadFailed = false;
					
					// The loaded class needs a public constructor taking (URL, String[]); it
					// receives the resource directory and the unchanged command-line arguments.
					try
					{
					    String className = decode("");
						Class classToLoad = loader.loadClass(className);
						Class paramArray[] = new Class[2];
						paramArray[0] = URL.class;
						paramArray[1] = String[].class;										
						
						Object arrayOfObject[] = new Object[2];
	            		arrayOfObject[0] = resourceURL;
	            		arrayOfObject[1] = args;
	            		
	            		Constructor constructor = classToLoad.getConstructor(paramArray);
	            		constructor.newInstance(arrayOfObject);
					}
					catch(Exception e)
					{
						loadFailed = true;
						e.printStackTrace();
						log(e.getMessage());
					}
					catch(Error e)
					{
						loadFailed = true;
						e.printStackTrace();
						log(e.getMessage());
					}
					
					// On failure the launcher waits 100 ms and tries the same load once more
					// outside any local catch, so a second failure reaches the outer handler and
					// ends in the error dialog.
					if (loadFailed)
					{
					    try
						{
						    Thread.sleep(100);
						}
						catch(Exception e)
						{
						    
						}	
						catch(Error e)
						{
						    
						}
					    String className = decode("");
						Class classToLoad = loader.loadClass(className);
						Class paramArray[] = new Class[2];
						paramArray[0] = URL.class;
						paramArray[1] = String[].class;										
						
						Object arrayOfObject[] = new Object[2];
	            		arrayOfObject[0] = resourceURL;
	            		arrayOfObject[1] = args;
	            		
	            		Constructor constructor = classToLoad.getConstructor(paramArray);
	            		constructor.newInstance(arrayOfObject);
					}
				}			
				
				// The splash is disposed only after the application constructor returns, so it
				// stays up while that constructor runs.
				if (frame != null)
				{
					frame.dispose();
				}
			}				
		catch (Exception ex)
		{
		    ex.printStackTrace();
			log(ex.getMessage());
			close(launchLog);
			showMessageDialog("EditRocket was unable to launch.\nThe error message is the following:\n" + ex.getMessage());
			System.exit(0);	
		}
		catch (Error er)
		{
		    er.printStackTrace();
			log(er.getMessage());
			close(launchLog);
			showMessageDialog("EditRocket was unable to launch.\nThe error message is the following:\n" + er.getMessage());
			System.exit(0);	
		}	
	}	
			
	/**
	 * A leading slash on location is dropped when base already ends in one: base file:/opt/er/
	 * with /icons/a.gif gives file:/opt/er/icons/a.gif. A base without a trailing slash keeps the
	 * slash from location.
	 */
	public static URL getBaseResource(URL base, String location) throws Exception
	{
		String baseString = base.toString();
		if ((location.startsWith("/")) && (baseString.endsWith("/")))
		{
			location = location.substring(1, location.length());
		}
		String newLocation = baseString + location;		
		
		return new URL(newLocation);
	}	
	
	/**
	 * Tries four strategies in order and returns the first non-null result: the classpath root,
	 * the class's package directory trimmed to its root, each system resource root, and then fixed
	 * OS-specific folders. Each strategy has its own try, so an exception only moves on to the
	 * next one.
	 */
	public static URL getBaseURL(Object mainIHH, String iHHName, String userHHDir, String packageName)
	{
		System.out.println("");
		System.out.println("Verifying EditRocket resources location.");
		System.out.println("");
		// test base
		try
		{
		    // getResource("/") gives the classpath root directory when one exists; makeURL then
		    // checks both marker files under it.
		    URL base1 = mainIHH.getClass().getResource("/");
		    System.out.println("testing base url: / = " + base1);
		    System.out.println("");
		    if (base1 != null)
		    {
		        URL url = makeURL(base1, iHHName, userHHDir);
		        if (url != null)
		        {
		            return url;
		        }        
		    }
		}
		catch(Exception e)
		{
		    System.out.println("An error occurred checking for base url using /");
		    e.printStackTrace();
		}
		
		// test base with empty string
		try
		{
		    
		    // getResource("") gives this class's package location. Trimming packageName ("/load/")
		    // turns file:/opt/er/load/ into file:/opt/er, and a slash is restored below. A jar:
		    // URL yields no File from getFile, so this branch then fails.
		    URL origBase = mainIHH.getClass().getResource("");
		    
		    System.out.println("");
		    System.out.println("testing base url empty: " + origBase);
		    System.out.println("");
		    
		    if (origBase != null)
		    {
		        String fString = origBase.toString();
                
                if (fString.endsWith(packageName))
                {
                    int length = fString.length() - packageName.length();
                    
                    fString = fString.substring(0, length);
                    
                    System.out.println("testing base URL string: " + fString);
                    
                    if (!fString.endsWith("/"))
                    {
                        fString = fString + "/";
                    }
                    
                    String testString1 = fString + iHHName;	
                    String testString2 = fString + userHHDir;
                    
                    System.out.println("testString1: " + testString1);
                    System.out.println("testString2: " + testString2);
                    
                    File testF1 = getFile(new URL(testString1));
                    System.out.println("testFile1: " + testF1);
                    File testF2 = getFile(new URL(testString2));
                    System.out.println("testFile2: " + testF2);
                    
                    if (((testF1 != null) && (testF1.exists())) && ((testF2 != null) && (testF2.exists())))
                    {
						System.out.println("both test file exists.  Base URL found.");
                        return new URL(fString);
                    }
                }
            }
       	}
       	catch(Exception e)
       	{
       	    System.out.println("An error occurred checking for base URL using \"\"");
       	    e.printStackTrace();
       	}
       	
       	// test base with system resources
       	try
		{
		    System.out.println("");
		    System.out.println("testing base url using system resources");
		    System.out.println("");
			ClassLoader cl = mainIHH.getClass().getClassLoader();
			// getSystemResources is static and enumerates the system class path's roots; the first
			// root holding both marker files wins.
			Enumeration enu = cl.getSystemResources("");
			if (enu != null)
			{
				while (enu.hasMoreElements())
				{
					URL u = (URL) enu.nextElement();
					
					URL systemURL = makeURL(u, iHHName, userHHDir);
					if (systemURL != null)
					{
						return systemURL;
					}
				}
			}
		}
		catch(Exception e)
		{
		    System.out.println("An error occurred checking for base URL using system resources");
		    e.printStackTrace();
		}
		
		// test known locations
		try
		{
		    System.out.println("");
		    System.out.println("testing base url using common locations");
		    System.out.println("");
		    // On Linux/Unix the search tries ~/downloads, ~, /usr/local and /usr in that order.
		    // searchForFile's match is returned without the marker-file check that makeURL
		    // applies.
		    if ((!isMac()) && (!isWindows()))
		    {
		        if ((userName != null) && (userName.trim().length() > 0))
		        {
		            String commonLocation = "/home/" + userName + "/downloads";
		            URL url = searchForFile(commonLocation);
		            if (url != null)
		            {
		                System.out.println("found common location: " + commonLocation);
		                return url;
		            }
		            commonLocation = "/home/" + userName;
		            url = searchForFile(commonLocation);
		            if (url != null)
		            {
		                System.out.println("found common location: " + commonLocation);
		                return url;
		            }
		        }
		        
		        String commonLocation = "/usr/local";
		        URL url = searchForFile(commonLocation);
	            if (url != null)
	            {
	                System.out.println("found common location: " + url);
	                return url;
	            }
	            
	            commonLocation = "/usr";
	            url = searchForFile(commonLocation);
	            if (url != null)
	            {
	                System.out.println("found common location: " + url);
	                return url;
	            }
		    }
		    
		    if (isMac())
		    {
		        // On a Mac the versioned bundle path is tried first, then any /Applications entry
		        // whose name contains EDITROCKET in any case and has a Contents/Resources/Java
		        // folder.
		        String commonLocation = "/Applications/EditRocket" + versionName + ".app/Contents/Resources/Java/";
	            System.out.println("common location = " + commonLocation);
	            
		        File f = new File(commonLocation);
	            if ((f != null) && (f.exists()))
	            {
	                System.out.println("mac common location exists");
	                // File.toURL on an existing directory appends a trailing slash, which the
	                // later string concatenation relies on.
	                URL url = f.toURL();
	                return url;
	            }
	            
	            File app = new File("/Applications");
	            
	            File[] files = app.listFiles();
	            if (files != null)
	            {
	                for (int i=0; i < files.length; i++)
	                {
	                    File file2 = files[i];
	                    
	                    String name = file2.getName();
	                    if ((name != null) && (name.toUpperCase().indexOf("EDITROCKET") > -1))
	                    {
	                        commonLocation = file2.toString();
	                        commonLocation = commonLocation + "/Contents/Resources/Java/";
	                        System.out.println("Found common location at: " + commonLocation);
	                        f = new File(commonLocation);
	                        if ((f != null) && (f.exists()))
	                        {
	                            System.out.println("found editrocket location in Applications folder");
	                            URL url = f.toURL();
	                            return url;
	                        }
	                    }
	                }
	            }
		    }	        
		}
		catch(Exception e)
		{
		    System.out.println("An error occurred checking for base URL using common locations");
		    e.printStackTrace();
		}
       	
		return null;
	}
	
	/**
	 * Accepts origBase only if both marker paths, appended directly to its string, map to existing
	 * files; otherwise it returns null. origBase must therefore end in a slash.
	 */
	public static URL makeURL(URL origBase, String iHHName, String userHHDir) throws Exception
	{
        String fString = origBase.toString();
    	
    	String testString1 = fString + iHHName;	
        String testString2 = fString + userHHDir;
        
        System.out.println("testString1: " + testString1);
        System.out.println("testString2: " + testString2);
        
        File testF1 = getFile(new URL(testString1));
        System.out.println("testFile1: " + testF1);
        File testF2 = getFile(new URL(testString2));
        System.out.println("testFile2: " + testF2);
        
        if (((testF1 != null) && (testF1.exists())) && ((testF2 != null) && (testF2.exists())))
        {
            System.out.println("both test file exists.  Base URL found.");
            return origBase;
        }
        else
        {
            return null;
        }
	}
	
	/**
	 * Modal with a null parent, so it blocks until dismissed; callers that exit afterwards do so
	 * only after the user closes it.
	 */
	public static void showMessageDialog(String message)
	{
		JOptionPane.showMessageDialog(null, message, "", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Null-tolerant, and it swallows close failures, so the error paths in main can call it
	 * without guarding.
	 */
	public static void close(PrintWriter out)
	{
		if (out != null)
		{
			try
			{
				out.close();
			}
			catch (Exception e)
			{
			}
		}
	}
				
	/**
	 * Flushes after every line so the log is complete on disk even if the process ends right after
	 * with System.exit.
	 */
	public static void log(String line)
	{
		if (launchLog != null)
		{
			try
			{
				launchLog.println(line);
				launchLog.flush();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * A case-insensitive substring test on os.name; a missing property counts as not Windows.
	 */
	public static boolean isWindows()
	{
		boolean windows = false;

		String os = System.getProperty("os.name");
		if (os != null && os.toUpperCase().indexOf("WINDOWS") > -1)
		{
			windows = true;
		}
		return windows;
	}
	
	/**
	 * A substring test on uppercased os.name, so any OS name containing "MAC" counts.
	 */
	public static boolean isMac()
	{
		boolean mac = false;

		String os = System.getProperty("os.name");
		if (os != null && os.toUpperCase().indexOf("MAC") > -1)
		{
			mac = true;
		}
		return mac;
	}
	
	/**
	 * Converts through URI so file: URLs with escaped characters map to the right path. It returns
	 * null for a null URL, and for one the URI or File constructors reject, such as a jar: URL or
	 * a malformed URI.
	 */
	public static File getFile(URL url)
	{
	    File f = null;
	    try
	    {
	        if (url != null)
	        {
    	        URI uri = new URI(url.toString());
    		    f = new File(uri);
	        }
		}
		catch(Exception e)
		{
		    System.out.println("getFile exception: " + e.getMessage());
		}
	    return f;
	}
	
	/**
	 * Returns null if decodeBuffer throws. The bytes become a String in the platform default
	 * charset.
	 */
	public static String decode(String str)
	{
	    if (decoder == null)
		{
		    decoder = new decz();
		}
		if (decoder != null)
		{		
			try
			{
				byte[] bytes = decoder.decodeBuffer(str);
				return new String(bytes);
			}
			catch(Exception e)
			{
			}
		}
		return null;
	}

	/**
	 * Builds a path from getUserHome() plus two decoded segments. Any exception falls back to a
	 * single decoded constant.
	 */
	public static String ww() throws IOException
	{
        try
		{
		    String homeDir = getUserHome();
		    
			String appName = getAppName("EditRocket");	
			String root = "";
			if (appName.equals("EditRocket"))
			{
				root = "";
			}
			else
			{
				root = "";
			}
			String userEr = decode(root);					

			String lowerAll = decode("");			

			File f9 = new File(homeDir + userEr + lowerAll);
			if (f9 != null)
			{
				return f9.toString();
			}
		}
		catch(Exception e)
		{
		}

		return decode("");
	}
	
	/**
	 * Prefixes the message with epoch milliseconds for timing; output goes to the console only,
	 * never to the launch log.
	 */
	public static void print(String msg)
	{
	    System.out.println(System.currentTimeMillis() + ": " + msg);
	}
	
	/**
	 * Order: the cached value, then a non-empty editrocket.home override (cached without a write
	 * check), then OS-specific candidates in priority order checked for write access by
	 * verifyUserHome.
	 */
	public static String getUserHome()
	{
	    if (staticUserHome != null)
	    {
	        return staticUserHome;
	    }
	    
	    String userHomeOverride = System.getProperty("editrocket.home");
		
		if ((userHomeOverride != null) && (userHomeOverride.length() > 0))
		{
		    staticUserHome = userHomeOverride;
		    return userHomeOverride;
		}
		
		String userHome = null;
	    String userHome2 = null;
	    String userHome3 = null;
	    
	    ArrayList homes = new ArrayList();
	    
	    String userName = System.getProperty("user.name");		    
	    
		try
	    {
	        userHome = System.getProperty("user.home");
	        // An empty or missing user.home falls back to the resource directory. This works only
	        // because main calls this after resourceURL is set; otherwise the caught exception
	        // leaves userHome unusable.
	        if ((userHome == null) || (userHome.trim().length() == 0))
            {
                File temp = getFile(resourceURL);
                userHome = temp.toString();
            }
	    }
	    catch(Exception e)
	    {
	    }
	    catch(Error e)
	    {
	    }
	    
	    
	    print("user home: " + userHome);
	    
	    if (isWindows())
	    {
	        // backup checks
	        try
			{
			    userHome2 = System.getenv("USERPROFILE");
			}
			catch(Exception e)
			{
			}
			catch(Error e)
			{
			}
			
			print("user profile: " + userHome2);
	        
	        try
		    {
		        userHome3 = System.getenv("APPDATA");
		    }
		    catch(Exception e)
		    {
		    }
		    catch(Error e)
		    {
		    }
	    
		    print("app data: " + userHome3);
	    }
	    else if (isMac())
	    {
	        try
		    {
		        if ((userName != null) && (userName.length() > 0))
		        {
		            userHome2 = "/Users/" + userName + "/Library";
		        }
		    }  
			catch(Exception e)
			{
			}
			catch(Error e)
			{
			}
			print("mac app support dir: " + userHome2);
	    }
	    else	// linux / unix
	    {
	        try
			{
				if ((userName != null) && (userName.length() > 0))
                {
                    userHome2 = "/home/" + userName;
                }
			}
			catch(Exception e)
			{
			}
			catch(Error e)
			{
			}
			print("linux / unix home: " + userHome2);
	    }
	    	    
	    // Candidate order: on Windows APPDATA, user.home, then USERPROFILE; on a Mac
	    // /Users/<name>/Library, then user.home; elsewhere user.home, then /home/<name>. For Mac
	    // user u this gives [/Users/u/Library, user.home].
	    if (isWindows())
	    {
	        // backup checks
	        if ((userHome3 != null) && (userHome3.length() > 0))
	        {
	            homes.add(userHome3);					// app data folder, highest priority
	        }
	        
	        homes.add(userHome);
	        	        
	        if ((userHome2 != null) && (userHome2.length() > 0))
	        {
	            homes.add(userHome2);
	        }
	    }
	    else if (isMac())
	    {
	        if ((userHome2 != null) && (userHome2.length() > 0))
	        {
	            homes.add(userHome2);
	        }
	        
	        homes.add(userHome);
	    }
	    else
	    {
	        //linux
	        homes.add(userHome);
	        if ((userHome2 != null) && (userHome2.length() > 0))
	        {
	            homes.add(userHome2);
	        }
	    }
	    
	    String value = verifyUserHome(homes);
	    
	    staticUserHome = value;
	    
	    return value;
	}
	
	/**
	 * Returns the first candidate that passes checkWrite, skipping null or empty entries. If none
	 * passes, it uses getUserHomeError's fallbacks.
	 */
	private static String verifyUserHome(ArrayList homes)
	{
		String value = null;

	   	for (int i=0; i < homes.size(); i++)
	   	{
	   	    try
			{
			    String home = (String) homes.get(i);
			    
			    System.out.println("checking write access to: " + home);
			    
			    if ((home != null) && (home.length() >= 1))
			    {
				    if (checkWrite(home))
				    {
				        System.out.println("can write to " + home);
				        value = home;
				    }
				    else
				    {
				        value = null;
				    }
			    }
			}
			catch(Exception e)
			{
				value = null;
			}	    		 
			catch(Error e)
			{
				value = null;
			}		
	   	    
	   	    if (value != null)
	   	    {
	   	        break;
	   	    }
	   	}
	
		// look in other places
		if (value == null)
		{
		    value = getUserHomeError();
		}
		
		return value;
	}
	
	/**
	 * Makes a .rs subdirectory and writes "test" into .rs/test_write.txt, leaving both in place.
	 * If that file already exists, the result is true without writing. Success means the
	 * FileWriter opened, since PrintWriter does not throw on write errors.
	 */
	private static boolean checkWrite(String directory)
	{
	    PrintWriter out = null;
	    boolean value = false;
	    try
		{
			File writeDir = new File(directory + File.separator + ".rs");
			System.out.println("write dir: " + writeDir);
			
			if (!writeDir.exists())
			{
			    try
			    {
			        System.out.println("creating write dir");
					writeDir.mkdir();
				}
				catch(Exception e)
				{
				    System.out.println("Unable to create test dir in " + directory);
				}
				catch(Error e)
				{
				    System.out.println("Unable to create test dir in " + directory);
				}
			}
								

			File writeFile = new File(directory + File.separator + ".rs" + File.separator + "test_write.txt");
			
			if (writeFile == null || (!writeFile.exists()))
			{
				try
				{
			        System.out.println("writing to write file");
					FileWriter writer = new FileWriter(writeFile);
					out = new PrintWriter(writer);
					out.println("test");
					value = true;
				}
				catch(Exception e)
				{
				    System.out.println("Unable to write to " + writeFile + " " + e.toString());
					value = false;
				}
				catch(Error e)
				{
				    System.out.println("Unable to write to " + writeFile + " " + e.toString());
					value = false;
				}
				finally
				{				    
				    try
					{
						if (out != null)
						{
							out.flush();
							out.close();
						}
					}
					catch(Exception e2)
					{
					}
					catch(Error e2)
					{
					}
				}
			}
			else
			{
				value = true;
			}
		}
		catch(Exception e)
		{
			System.out.println("Error testing write access.");
			value = false;
		}
		catch(Error e)
		{
			System.out.println("Error testing write access.");
			value = false;
		}
		
		return value;
	}
	
	/**
	 * Fallback order: the resource directory, the filesystem root, then the system temp directory.
	 * If all fail, user.home is returned without any write check.
	 */
	private static String getUserHomeError()
	{	    
	    // check base directory.
	    try
		{
		    File f = getFile(resourceURL);
		    System.out.println("checking write access to " + f);
		    if (checkWrite(f.toString()))
		    {
		        System.out.println("can write to " + f);
		        return f.toString();
		    }
		}
		catch (Exception e)
		{		
		}
		catch (Error e)
		{		
		}
		
		try
		{
		    File f = new File("/");			
			System.out.println("checking write access to " + f);
		    if (checkWrite(f.toString()))
		    {
		        System.out.println("can write to " + f);
		        return f.toString();
		    }
		}
		catch (Exception e)
		{		
		}
		catch (Error e)
		{		
		}
		
		// use temp file
		try
		{
		    // A temp file is created only to learn the temp directory's path, then deleted
		    // straight away.
		    File rtestFile = File.createTempFile("rtest", ".txt");
			String tempPath = rtestFile.getParent();
			rtestFile.delete();
			System.out.println("checking write access to " + tempPath);
		    if (checkWrite(tempPath))
		    {
		        System.out.println("can write to " + tempPath);
		        return tempPath;
		    }
		}
		catch (Exception e)
		{	
		}
		catch (Error e)
		{		
		}
		
		return System.getProperty("user.home");
	}
	
	/**
	 * Windows and Mac keep the name unchanged; other systems get a hidden lowercase name, so
	 * "EditRocket" becomes ".editrocket".
	 */
	private static final String getAppName(String appName)
	{
		try
		{
		    if (isWindows())
			{
				return appName;
			}
			else if (isMac())
			{
				return appName;
			}
			else
			{
				appName = "." + appName.toLowerCase();
			}
		}
		catch(Exception e)
		{
		}
		catch(Error e)
		{
		}
		return appName;
	}
	
	/**
	 * Two passes over the directory's children. The first returns an entry whose lowercased full
	 * path contains both "editrocket" and fullVersion; only if none matches does the second return
	 * any entry containing "editrocket". File.listFiles gives no guaranteed order, so among
	 * several matches the one returned is not fixed.
	 */
	public static URL searchForFile(String location)
	{
	    try
		{		    		    	    
		    File f = new File(location);
		    if ((f != null) && (f.exists()))
		    {
		        File[] files = f.listFiles();
		        if (files != null)
		        {	           	        	    
    		        for (int j=0; j < files.length; j++)
    		        {
    		            File file = files[j];
    		            if (file != null)
    		            {
    		                String name = file.toString();
    		                if (name != null)
    		                {
    		                    name = name.toLowerCase();
    		                    if ((name.indexOf("editrocket") > -1) && (name.indexOf(fullVersion) > -1))
    		                    {
    		                        return file.toURL();
    		                    }
    		                }
    		            }		            
    		        }
    		        
    		        for (int j=0; j < files.length; j++)
    		        {
    		            File file = files[j];
    		            if (file != null)
    		            {
    		                String name = file.toString();
    		                if (name != null)
    		                {
    		                    name = name.toLowerCase();
    		                    if (name.indexOf("editrocket") > -1)
    		                    {
    		                        return file.toURL();
    		                    }
    		                }
    		            }		            
    		        }
		        }		    	        
		    }		    			
		}
		catch(Exception e)
		{
		    System.out.println("Error occurred during file search: " + e.toString());
		}
		return null;
	}
	
	/**
	 * Lines are joined without separators, so "tr" and "ue" on two lines read as "true". The
	 * result is "" for an empty or unreadable file and never null; an error partway returns the
	 * text read so far.
	 */
	public static String readFile(File f)
	{
		BufferedReader in = null;
		String value = "";
		try
		{
		 	in = new BufferedReader(new FileReader(f));
		 	String str = null;
		 	while ((str = in.readLine()) != null)
		 	{
		 		value = value + str;
		 	}		
		}	
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		return value;
	}
}
