/*
 * Mutable holder of three public flags, a scale and a count, all false or zero until set.
 */
package app.ui.theme;

public class DisplayState {
	public boolean enabled;
	public boolean visible;
	public boolean selected;
	public float scale;
	public int count;
}
