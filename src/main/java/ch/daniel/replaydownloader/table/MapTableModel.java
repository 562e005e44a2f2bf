/*
 * Backs a two-column Swing table over a list of MapItem: column 0 is an editable Boolean tick
 * bound to each item's download flag, and column 1 is the local path. getMaps hands out the live
 * list, so changes made through it show only after refreshAllColumns fires a full data-changed
 * event.
 */
package ch.daniel.replaydownloader.table;

import ch.daniel.replaydownloader.data.MapItem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Model of the map table: the download tick and the local path of each map
 *
 */
public class MapTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 6019533937713398470L;
	private static final String[] columns = { "", "Map" };
	private List<MapItem> maps = new ArrayList<MapItem>();

	public List<MapItem> getMaps() {
		return maps;
	}

	public void clear() {
		maps.clear();
		fireTableDataChanged();
	}

	public void addMap(MapItem map) {
		maps.add(map);
		fireTableRowsInserted(maps.size() - 1, maps.size() - 1);
	}

	/**
	 * Redraws every cell, e.g. after the download ticks were cleared
	 */
	public void refreshAllColumns() {
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return maps.size();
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
		MapItem map = maps.get(row);
		return column == 0 ? map.isDownload() : map.getLocalPath();
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// The column is not checked because isCellEditable lets only column 0 be edited, and its
		// Boolean column class gives a tick-box editor.
		maps.get(row).setDownload((Boolean) value);
	}
}
