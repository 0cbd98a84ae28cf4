/*
 * Mutable holder of three public strings, each null until assigned.
 */
package app.ui.theme;

public class TextTriple {
	public String primaryText;
	public String secondaryText;
	public String tertiaryText;
}
