/*
 * build calls prepare first, then wraps the platform builder's insets and clears their root insets
 * before returning them.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsCompatBuilder extends WindowInsetsBuilderBase {
	public final WindowInsets.Builder builder = new WindowInsets.Builder();

	@Override
	public WindowInsetsCompat build() {
		prepare();
		WindowInsetsCompat insets = WindowInsetsCompat.wrap(builder.build());
		insets.impl.setRootInsets(null);
		return insets;
	}
}
