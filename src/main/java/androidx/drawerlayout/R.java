package androidx.drawerlayout;

public final class R {
	private R() {
	}

	/**
	 * Attribute id tables for styled-attribute lookup. Each index field names a position in the array
	 * of the same name.
	 */
	public static final class styleable {
		public static int[] ColorStateListItem;
		public static int[] DrawerLayout;
		public static int DrawerLayout_elevation;
		public static int[] FontFamily;
		public static int[] FontFamilyFont;
		public static int[] GradientColor;
		public static int[] GradientColorItem;

		static {
			// Ids stay in ascending order, as the styled-attribute lookup expects. Inserting one means
			// shifting every index that follows it.
			int[] colorStateListItem = new int[5];
			colorStateListItem[0] = 16843173;
			colorStateListItem[1] = 16843551;
			colorStateListItem[2] = 16844359;
			colorStateListItem[3] = 2130968628;
			colorStateListItem[4] = 2130969285;
			ColorStateListItem = colorStateListItem;
			// DrawerLayout_elevation is never assigned, so it keeps Java's default 0, which is the
			// index of this array's only entry.
			int[] drawerLayout = new int[1];
			drawerLayout[0] = 2130969039;
			DrawerLayout = drawerLayout;
			int[] fontFamily = new int[8];
			fontFamily[0] = 2130969166;
			fontFamily[1] = 2130969167;
			fontFamily[2] = 2130969168;
			fontFamily[3] = 2130969169;
			fontFamily[4] = 2130969170;
			fontFamily[5] = 2130969171;
			fontFamily[6] = 2130969172;
			fontFamily[7] = 2130969173;
			FontFamily = fontFamily;
			int[] fontFamilyFont = new int[10];
			fontFamilyFont[0] = 16844082;
			fontFamilyFont[1] = 16844083;
			fontFamilyFont[2] = 16844095;
			fontFamilyFont[3] = 16844143;
			fontFamilyFont[4] = 16844144;
			fontFamilyFont[5] = 2130969164;
			fontFamilyFont[6] = 2130969174;
			fontFamilyFont[7] = 2130969175;
			fontFamilyFont[8] = 2130969176;
			fontFamilyFont[9] = 2130969995;
			FontFamilyFont = fontFamilyFont;
			int[] gradientColor = new int[12];
			gradientColor[0] = 16843165;
			gradientColor[1] = 16843166;
			gradientColor[2] = 16843169;
			gradientColor[3] = 16843170;
			gradientColor[4] = 16843171;
			gradientColor[5] = 16843172;
			gradientColor[6] = 16843265;
			gradientColor[7] = 16843275;
			gradientColor[8] = 16844048;
			gradientColor[9] = 16844049;
			gradientColor[10] = 16844050;
			gradientColor[11] = 16844051;
			GradientColor = gradientColor;
			int[] gradientColorItem = new int[2];
			gradientColorItem[0] = 16843173;
			gradientColorItem[1] = 16844052;
			GradientColorItem = gradientColorItem;
		}
	}
}
