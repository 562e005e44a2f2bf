/*
 * Panel for an email notifier service. The user first requests a key for an email address, then
 * sends that address, the key and space-separated player names to change the keywords. Both
 * requests fill URL templates from the settings bundle, open the URL and read only the first
 * character of the reply, where '0' means success. Both buttons check the email against the same
 * pattern before any request is made, while the key and keywords are sent unchecked.
 */
package ch.daniel.replaydownloader.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 
 * Provides an "interface" for users to register an email address, then change and add keywords.
 * 
 */
public class Notifier extends JPanel {

	private static final long serialVersionUID = 3938074317135580836L;
	private static ResourceBundle res = ResourceBundle.getBundle("settings");

	public Notifier() {
		setLayout(new BorderLayout());

		final JPanel jpGUI = new JPanel(new GridLayout(0, 2));
		add(jpGUI, BorderLayout.NORTH);

		JEditorPane help = new JEditorPane();
		help.setContentType("text/html");
		help.setEditable(false);
		help.setText(res.getString("notifierHelp"));
		add(help, BorderLayout.CENTER);

		// email
		jpGUI.add(new JLabel("Email address (your password will be sent there)"));
		final JTextField jtEmail = new JTextField();
		jpGUI.add(jtEmail);

		jpGUI.add(new JLabel(""));
		JButton jbRequestKey = new JButton("Request key", IconLoader.KEY.getIcon());
		jbRequestKey.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (validateRequest(jtEmail.getText(), ".*@.*\\..*")) {
					requestKey(jtEmail.getText());
				}

			}
		});
		jpGUI.add(jbRequestKey);

		// key
		jpGUI.add(new JLabel(""));
		jpGUI.add(new JLabel(""));
		jpGUI.add(new JLabel("Key (you get it from the email)"));
		final JTextField jtKey = new JTextField();
		jpGUI.add(jtKey);

		// keywords
		jpGUI.add(new JLabel("Player names seperated by whitespaces"));
		final JTextField jtKeywords = new JTextField();
		jpGUI.add(jtKeywords);

		jpGUI.add(new JLabel(""));
		JButton jbSaveKeywords = new JButton("Change keywords", IconLoader.SAVE.getIcon());
		jbSaveKeywords.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (validateRequest(jtEmail.getText(), ".*@.*\\..*")) {
					changeKeywords(jtEmail.getText(), jtKey.getText(), jtKeywords.getText());
				}
			}
		});
		jpGUI.add(jbSaveKeywords);
	}

	/**
	 * sends the email address to the webserver in order to create a new notifier entry
	 * 
	 * @param email
	 */
	private void requestKey(String email) {
		try {
			// The request URL comes from the bundle, with $email replaced by the URL-encoded address.
			String request = res.getString("notifier_request").replace("$email", URLEncoder.encode(email, "UTF-8"));
			InputStream in = new URL(request).openStream();
			// read returns -1 at end of stream, which casts to a char other than '0', so an empty
			// reply is shown as an already-registered address.
			char answer = (char) in.read();
			in.close();
			switch (answer) {
				case '0':
					JOptionPane.showMessageDialog(this, "Email has been registered", "OK", JOptionPane.INFORMATION_MESSAGE);
					break;
				default:
					JOptionPane.showMessageDialog(this, "Email address is already registered", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		catch (Exception ex) {
			// Any exception, including a missing bundle key or a malformed URL, is reported as an
			// unreachable server.
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "The server couldn't be reached", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void changeKeywords(String email, String key, String keywords) {
		try {
			// URL-encoded, so spaces become '+' and "foo bar" is sent as "foo+bar".
			keywords = URLEncoder.encode(keywords, "UTF-8");
			String request = res.getString("notifier_save").replace("$email", URLEncoder.encode(email, "UTF-8"));
			// The key fills the $password placeholder in the template.
			request = request.replace("$password", URLEncoder.encode(key, "UTF-8"));
			request = request.replace("$keywords", keywords);
			InputStream in = new URL(request).openStream();
			char answer = (char) in.read();
			in.close();
			// As in requestKey, any reply other than '0', including an empty one, is reported as a
			// wrong key.
			switch (answer) {
				case '0':
					JOptionPane.showMessageDialog(this, "Keywords have been changed successfully", "OK", JOptionPane.INFORMATION_MESSAGE);
					break;
				default:
					JOptionPane.showMessageDialog(this, "Your key is wrong", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "The server couldn't be reached", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private boolean validateRequest(String s, String pattern) {
		// matches needs the whole string to fit the pattern. On failure the user sees the rejected
		// text and no request is sent.
		if (!s.matches(pattern)) {
			JOptionPane.showMessageDialog(this, "'" + s + "' has the wrong format", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
