package ch.daniel.replaydownloader.table;

import java.awt.Color;

/**
 * One line of a status list: a text shown in its colour
 *
 */
public class StatusMessage {
	private String message;
	private Color color;
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public Color getColor() {
		return color;
	}
	
	public void setColor(Color color) {
		this.color = color;
	}
}
