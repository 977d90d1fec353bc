package com.zallelor.denden.callservice;

public final class R {
	private R() {
	}

	public static final class raw {
		/**
		 * Not final, so code reads this id at run time instead of inlining it.
		 */
		public static int denden_ringtone = 2131755008;
	}
}
