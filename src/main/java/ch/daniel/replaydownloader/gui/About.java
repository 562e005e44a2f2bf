/*
 * Shows a fixed HTML notice with the application title, a project link, the version, the author
 * and credits, in a read-only editor pane that fills the panel.
 */
package ch.daniel.replaydownloader.gui;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

/**
 * 
 * Creates a little notice about the app
 * 
 */
public class About extends JPanel {

	private static final long serialVersionUID = 89913082023062626L;

	public About() {
		setLayout(new BorderLayout());

		JEditorPane content = new JEditorPane();
		// The content type must be set before setText so that the string is rendered as HTML
		// rather than shown as markup.
		content.setContentType("text/html");
		content.setEditable(false);
		String sContent = "<html><body style='font-family:Verdana'><h1 style='color:blue'>Replay Downloader</h1><table><tr><td width='250'><b>Project website:</b></td><td><a href='http://replaydownloader.example'>replaydownloader.example</a></td></tr><tr><td width='250'><b>Version:</b></td><td>0.9</td></tr><tr><td width='250'><b>Author:</b></td><td>Alex 'Nova' Miller</td></tr></table><br><br><h2>Thanks to</h2><i>replays.net</i> for releasing all replays including maps<br/><i>icon_artist</i> for creating the icon</body></html>";
		content.setText(sContent);
		add(content, BorderLayout.CENTER);
	}
}
