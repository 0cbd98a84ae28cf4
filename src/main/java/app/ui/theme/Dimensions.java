/*
 * Mutable holder of a public height and width, both 0 until assigned.
 */
package app.ui.theme;

public class Dimensions {
	public int height;
	public int width;
}
