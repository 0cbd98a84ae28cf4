/*
 * Two public arrays of sixteen int entries each. The final modifier fixes only the array
 * references, so any caller can still overwrite their elements.
 */
package app.ui.theme;

public class ColorPalette {

	public final static int colors[] = { -6797057, -16734977, -12916583,
			-5774036, -12482, -32983, -6005452, -180924,
			-1346927, -608638, -531831, -6828384, -8927018,
			-11157761, -5338435, -6316129, };

	public final static int resourceIds[] = { 2131231117,
			2131231125, 2131231126, 2131231127,
			2131231128, 2131231129, 2131231130,
			2131231131, 2131231132, 2131231118,
			2131231119, 2131231120, 2131231121,
			2131231122, 2131231123, 2131231124,

	};

}
