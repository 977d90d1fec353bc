package androidx.lifecycle.runtime;

public abstract class R$id {
	public static int view_tree_lifecycle_owner;

	static {
		// Not final, so callers read this at run time rather than inlining it.
		R$id.view_tree_lifecycle_owner = 2131296837;
	}
}
