package load;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/*
 * The text launch screen, shown when the splash image can't be read: the title and, under it, the subtitle.
 */
public class LaunchTextPanel extends JPanel
{
	public LaunchTextPanel(String text, String sub_title)
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(getForeground()));
		
		JLabel title = new JLabel(text, SwingConstants.CENTER);
		title.setFont(title.getFont().deriveFont(Font.BOLD, 24f));
		add(title, BorderLayout.CENTER);
		
		JLabel subTitle = new JLabel(sub_title, SwingConstants.CENTER);
		subTitle.setBorder(BorderFactory.createEmptyBorder(0, 0, 30, 0));
		add(subTitle, BorderLayout.SOUTH);
	}
}
