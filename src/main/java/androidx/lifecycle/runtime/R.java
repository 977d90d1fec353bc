package androidx.lifecycle.runtime;

public final class R {
	private R() {
	}

	public static final class id {
		// Not final, so callers read this at run time rather than inlining it.
		public static int view_tree_lifecycle_owner = 2131296837;
	}
}
