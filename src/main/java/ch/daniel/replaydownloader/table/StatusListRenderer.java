/*
 * Draws each list entry as the default label with the message's text and colour; every entry must
 * be a StatusMessage, or the cast fails.
 */
package ch.daniel.replaydownloader.table;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the text of a StatusMessage in its colour
 *
 */
public class StatusListRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 4518113907355386470L;

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		StatusMessage msg = (StatusMessage) value;
		Component c = super.getListCellRendererComponent(list, msg.getMessage(), index, isSelected, cellHasFocus);
		c.setForeground(msg.getColor());
		return c;
	}
}
