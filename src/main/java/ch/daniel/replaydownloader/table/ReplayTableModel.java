/*
 * Backs the six-column replay table over a list of ReplayViewItem: column 0 is the editable
 * Boolean download tick, and columns 1 to 5 are read-only columns declared as String, taken from
 * the item's matchup, name, map, date string and length. Rows are appended with a one-row insert
 * event or emptied by clear. getReplays returns the live list, so ticks reset through it need
 * refreshAllColumns to repaint.
 */
package ch.daniel.replaydownloader.table;

import ch.daniel.replaydownloader.data.ReplayViewItem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Model of the replay table: the download tick, matchup, name, map, date and length of each replay
 *
 */
public class ReplayTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -2297402447316212451L;
	private static final String[] columns = { "", "Matchup", "Name", "Map", "Date", "Length" };
	private List<ReplayViewItem> replays = new ArrayList<ReplayViewItem>();

	public List<ReplayViewItem> getReplays() {
		return replays;
	}

	public void clear() {
		replays.clear();
		fireTableDataChanged();
	}

	public void addReplay(ReplayViewItem replay) {
		replays.add(replay);
		fireTableRowsInserted(replays.size() - 1, replays.size() - 1);
	}

	/**
	 * Redraws every cell, e.g. after the download ticks were cleared
	 */
	public void refreshAllColumns() {
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return replays.size();
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public String getColumnName(int column) {
		return columns[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 ? Boolean.class : String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	@Override
	public Object getValueAt(int row, int column) {
		ReplayViewItem replay = replays.get(row);
		switch (column) {
			case 0:
				return replay.getDownload();
			case 1:
				return replay.getMatchup();
			case 2:
				return replay.getName();
			case 3:
				return replay.getMap();
			case 4:
				return replay.getDateString();
			// Column 5 and any index past it fall here and give the length.
			default:
				return replay.getLength();
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Only column 0 is editable, so every edit is a download tick.
		replays.get(row).setDownload((Boolean) value);
	}
}
