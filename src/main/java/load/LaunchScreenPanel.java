/*
 * Reads the splash image once when constructed and paints it at the panel's top-left corner, with
 * the image's own size as the preferred size.
 */
package load;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/*
 * The launch screen panel: paints the splash image, sized to the image.
 */
public class LaunchScreenPanel extends JPanel
{
	private BufferedImage image = null;
	
	public LaunchScreenPanel(URL url) throws IOException
	{
		image = ImageIO.read(url);
		// ImageIO.read returns null rather than throwing when no reader accepts the data, so this
		// turns that case into an IOException.
		if (image == null)
		{
			throw new IOException("unable to read image: " + url);
		}
		setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
	}
	
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.drawImage(image, 0, 0, this);
	}
}
