/*
 * Settings panel that loads the game path, replay folder, auto-download flag and look and feel
 * from a ConfigWriter into form fields, and writes them back on Save. One listener serves both
 * buttons and tells them apart by action command, which for these buttons is their label text.
 * Save only passes the values to config.setValue; it does not apply the chosen look and feel
 * itself.
 */
package ch.daniel.replaydownloader.gui;

import ch.daniel.replaydownloader.data.ConfigWriter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * 
 * Allows to modify the system settings and rewrites the configuration file.
 * 
 */
public class ConfigGUI extends JPanel {

	private static final long serialVersionUID = 50022319352215242L;

	private ConfigWriter config;
	private static ResourceBundle res = ResourceBundle.getBundle("settings");

	public ConfigGUI(ConfigWriter _config) {
		config = _config;
		JPanel jpanel = new JPanel(new GridLayout(0, 3));
		JLabel jlWarcraftReplay = new JLabel("Warcraft 3:");
		final JTextField jtWarcraftReplay = new JTextField();
		// The listener recognises this button by its label, so the label and the check in the
		// listener must both use the bundle key choosePath.
		JButton jbPath = new JButton(res.getString("choosePath"), IconLoader.OPEN.getIcon());

		JLabel jlReplayFolder = new JLabel("Replay folder");
		final JTextField jtReplayFolder = new JTextField();

		JLabel jlAutoDownload = new JLabel("Automatically download maps");
		final JCheckBox jcAutoDownload = new JCheckBox();

		JLabel jlLAF = new JLabel("Look and feel");
		final JComboBox jcLAF = new JComboBox("Java#Native".split("#"));

		JButton jbSave = new JButton("Save", IconLoader.SAVE.getIcon());

		ActionListener al = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equals(res.getString("choosePath"))) {
					JFileChooser jfc = new JFileChooser();
					jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					// If no directory was chosen, getSelectedFile returns null and the field keeps
					// its text.
					jfc.showOpenDialog(null);
					File path = jfc.getSelectedFile();
					if (path != null) {
						jtWarcraftReplay.setText(path.getAbsolutePath());
					}
				}
				else if (e.getActionCommand().equals("Save")) {
					String path = jtWarcraftReplay.getText();
					config.setValue("warcraft3_path", path);

					String replayFolder = jtReplayFolder.getText();
					config.setValue("replay_folder", replayFolder);

					// Stored as "1" or "0". The constructor reads it back by comparing with "1".
					String dl = jcAutoDownload.isSelected() ? "1" : "0";
					config.setValue("autoDownload", dl);

					// The look and feel is stored as a class name, not as the combo label. The
					// constructor maps it back by comparing the stored value with the system class
					// name.
					if (jcLAF.getSelectedItem().equals("Native")) {
						config.setValue("laf", UIManager.getSystemLookAndFeelClassName());
					}
					else {
						config.setValue("laf", UIManager.getCrossPlatformLookAndFeelClassName());
					}
				}
			}
		};
		jbPath.addActionListener(al);
		jbSave.addActionListener(al);

		jpanel.add(jlWarcraftReplay);
		jpanel.add(jtWarcraftReplay);
		jpanel.add(jbPath);
		jpanel.add(jlReplayFolder);
		jpanel.add(jtReplayFolder);
		// Empty labels fill the third column so that each setting starts a new row of the
		// three-column grid.
		jpanel.add(new JLabel(""));
		jpanel.add(jlAutoDownload);
		jpanel.add(jcAutoDownload);
		jpanel.add(new JLabel(""));
		jpanel.add(jlLAF);
		jpanel.add(jcLAF);
		jpanel.add(new JLabel());
		jpanel.add(jbSave);

		add(jpanel, BorderLayout.NORTH);

		jtWarcraftReplay.setText(config.getValue("warcraft3_path"));
		jtReplayFolder.setText(config.getValue("replay_folder"));

		jcAutoDownload.setSelected(config.getValue("autoDownload").equals("1"));
		// Any stored look and feel other than the system class name is shown as "Java".
		jcLAF.setSelectedItem(UIManager.getSystemLookAndFeelClassName().equals(config.getValue("laf")) ? "Native" : "Java");
	}
}
