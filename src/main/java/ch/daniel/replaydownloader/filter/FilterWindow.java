/*
 * Modal dialog that collects an advanced replay filter from a matchup list, name and map fields
 * and three rating checkboxes, and writes the choices into a ReplayFilter when "Use filter" is
 * pressed. The constructor builds the form and then shows the dialog. Because the dialog is modal,
 * that call blocks until one of the two buttons hides it, so a caller reads getFilter only after
 * the constructor returns. "Discard filter" clears the text criteria instead of saving them.
 */
package ch.daniel.replaydownloader.filter;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 *
 * Provides a GUI for an advanced filter
 *
 */
public class FilterWindow extends JDialog {

	private static final long serialVersionUID = -8277430114051261673L;
	private ReplayFilter filter = new ReplayFilter();
	private static ResourceBundle res = ResourceBundle.getBundle("settings");

	public FilterWindow(JFrame owner) {
		super(owner, true);
		// Centres a 400x200 dialog on the owner; e.g. an owner at x=100 with width 800 gives x =
		// 100 + 400 - 200 = 300.
		setBounds(owner.getX() + owner.getWidth() / 2 - 200, owner.getY() + owner.getHeight() / 2 - 100, 400, 200);
		setTitle("Advanced filter");
		setLayout(new GridLayout(0, 2));

		// matchup
		JLabel jlMatchup = new JLabel("Matchup");
		// The choices come from the bundle key "matchups", split on '#'; choosing an empty entry
		// leaves the matchup unset on save.
		final JComboBox jcMatchup = new JComboBox(res.getString("matchups").split("#"));
		add(jlMatchup);
		add(jcMatchup);

		// name
		JLabel jlName = new JLabel("Name");
		final JTextField jtfName = new JTextField("");
		add(jlName);
		add(jtfName);

		// map
		JLabel jlMap = new JLabel("Map");
		final JTextField jtfMap = new JTextField("");
		add(jlMap);
		add(jtfMap);

		// gold filter
		JLabel jlGold = new JLabel("Include gold replays");
		final JCheckBox jcGold = new JCheckBox();
		jcGold.setSelected(true);
		add(jlGold);
		add(jcGold);

		// silver filter
		JLabel jlSilver = new JLabel("Include silver replays");
		final JCheckBox jcSilver = new JCheckBox();
		jcSilver.setSelected(true);
		add(jlSilver);
		add(jcSilver);

		// other filter
		JLabel jlOther = new JLabel("Include other replays");
		final JCheckBox jcOther = new JCheckBox();
		jcOther.setSelected(true);
		add(jlOther);
		add(jcOther);

		ActionListener alButtons = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Only non-empty fields are copied into the filter, so a blank field keeps that
				// criterion null and it is left out of the SQL clause. An unchecked box sets its
				// rating flag to false, while a checked one leaves the flag at its current value,
				// which is true on a new filter.
				if (e.getActionCommand().equals("save")) {

					if (!jtfMap.getText().equals("")) {
						filter.setMap(jtfMap.getText());
					}
					if (!jcMatchup.getSelectedItem().toString().equals("")) {
						filter.setMatchup(jcMatchup.getSelectedItem().toString());
					}
					if (!jtfName.getText().equals("")) {
						filter.setName(jtfName.getText());
					}

					if (!jcGold.isSelected()) {
						filter.setGold(false);
					}
					if (!jcSilver.isSelected()) {
						filter.setSilver(false);
					}
					if (!jcOther.isSelected()) {
						filter.setOther(false);
					}
					setVisible(false);
				}
				else if (e.getActionCommand().equals("discard")) {
					// clear resets the map, matchup and name but not the rating flags.
					filter.clear();
					setVisible(false);
				}
			}
		};

		JButton jbSave = new JButton("Use filter");
		jbSave.setActionCommand("save");
		jbSave.addActionListener(alButtons);

		JButton jbClose = new JButton("Discard filter");
		jbClose.setActionCommand("discard");
		jbClose.addActionListener(alButtons);

		add(jbSave);
		add(jbClose);

		setVisible(true);
	}

	public ReplayFilter getFilter() {
		return filter;
	}
}
