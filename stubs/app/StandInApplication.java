package app;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import load.EditRocket;

/*
 * Stand-in for the application the launcher loads, which is not part of this project.
 * The development start creates it: it opens a main window that shows the folder the launcher found.
 */
public class StandInApplication
{
	public StandInApplication()
	{
		System.out.println("stand-in application started from: " + EditRocket.resourceURL);
		JFrame frame = new JFrame("EditRocket");
		frame.getContentPane().add(new JLabel("resource directory: " + EditRocket.resourceURL, SwingConstants.CENTER));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(600, 400);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
