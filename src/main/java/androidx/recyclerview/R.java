package androidx.recyclerview;

public final class R {
	private R() {
	}

	/**
	 * Attribute tables and indices for RecyclerView styling, filled once when the class is first
	 * loaded.
	 */
	public static final class styleable {
		public static int[] ColorStateListItem;
		public static int[] FontFamily;
		public static int[] FontFamilyFont;
		public static int[] GradientColor;
		public static int[] GradientColorItem;
		public static int RecyclerView_android_clipToPadding;
		public static int RecyclerView_android_descendantFocusability;
		public static int RecyclerView_android_orientation;
		public static int RecyclerView_fastScrollEnabled;
		public static int RecyclerView_fastScrollHorizontalThumbDrawable;
		public static int RecyclerView_fastScrollHorizontalTrackDrawable;
		public static int RecyclerView_fastScrollVerticalThumbDrawable;
		public static int RecyclerView_fastScrollVerticalTrackDrawable;
		public static int RecyclerView_layoutManager;
		public static int RecyclerView_reverseLayout;
		public static int RecyclerView_spanCount;
		public static int RecyclerView_stackFromEnd;
		public static int[] RecyclerView;

		static {
			// Each index is a position in the RecyclerView array below: orientation reads
			// recyclerView[0] and stackFromEnd reads recyclerView[11]. Reordering that array without
			// renumbering these breaks every lookup.
			RecyclerView_android_orientation = 0;
			RecyclerView_android_clipToPadding = 1;
			RecyclerView_android_descendantFocusability = 2;
			RecyclerView_fastScrollEnabled = 3;
			RecyclerView_fastScrollHorizontalThumbDrawable = 4;
			RecyclerView_fastScrollHorizontalTrackDrawable = 5;
			RecyclerView_fastScrollVerticalThumbDrawable = 6;
			RecyclerView_fastScrollVerticalTrackDrawable = 7;
			RecyclerView_layoutManager = 8;
			RecyclerView_reverseLayout = 9;
			RecyclerView_spanCount = 10;
			RecyclerView_stackFromEnd = 11;
			// These shared tables repeat the same ids as the other library R classes, so a change to
			// one copy must reach the others.
			int[] colorStateListItem = new int[5];
			colorStateListItem[0] = 16843173;
			colorStateListItem[1] = 16843551;
			colorStateListItem[2] = 16844359;
			colorStateListItem[3] = 2130968628;
			colorStateListItem[4] = 2130969285;
			ColorStateListItem = colorStateListItem;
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
			// Twelve ids match the indices 0 to 11 above. They are kept in ascending order, as the
			// styled-attribute lookup expects.
			int[] recyclerView = new int[12];
			recyclerView[0] = 16842948;
			recyclerView[1] = 16842987;
			recyclerView[2] = 16842993;
			recyclerView[3] = 2130969118;
			recyclerView[4] = 2130969119;
			recyclerView[5] = 2130969120;
			recyclerView[6] = 2130969121;
			recyclerView[7] = 2130969122;
			recyclerView[8] = 2130969298;
			recyclerView[9] = 2130969632;
			recyclerView[10] = 2130969718;
			recyclerView[11] = 2130969740;
			RecyclerView = recyclerView;
		}
	}
}
