/*
 * Tests AndroidX window helpers. A sidecar display feature passes through two filters that keep
 * type 2 features and type 1 features with zero area, and insets built through a compat builder
 * are read and then consumed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.WindowInsets;

import androidx.window.sidecar.SidecarDisplayFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AndroidX window pieces: sidecar fold features and insets. */
@RunWith(RobolectricTestRunner.class)
public class WindowPiecesTest {
    private static Object checked(int type, Rect rect) {
        SidecarDisplayFeature feature = new SidecarDisplayFeature() {
            public int getType() {
                return type;
            }

            public Rect getRect() {
                return rect;
            }
        };
        // Returns the feature if both filters accept it, and null otherwise.
        return new ChainedValue(feature, 2, JobKey.KEY)
                .withFilter("fold or hinge", FoldFeatureFilter.INSTANCE)
                .withFilter("a fold has no area", FoldFeatureFilter2.INSTANCE).getValue();
    }

    @Test
    public void foldFeaturesFiltered() {
        // The type 1 rectangle has zero height and passes, the type 2 rectangle has area and still
        // passes, the same type 1 feature with height 20 fails, and type 3 fails the first filter.
        assertTrue(checked(1, new Rect(0, 100, 500, 100)) != null);
        assertTrue(checked(2, new Rect(240, 0, 260, 800)) != null);
        assertNull(checked(1, new Rect(0, 100, 500, 120)));
        assertNull(checked(3, new Rect(0, 100, 500, 100)));
    }

    @Test
    public void insetsBuiltAndRead() {
        WindowInsetsCompat insets = new WindowInsetsCompatBuilder() {
            public void prepare() {
                builder.setStableInsets(Insets.of(1, 2, 3, 4)).setSystemWindowInsets(Insets.of(0, 5, 0, 6));
            }
        }.build();
        // The insets are built with no root view, so rootInsets stays null.
        assertNull(insets.impl.rootInsets);
        assertEquals(Insets.of(1, 2, 3, 4), insets.impl.getStableInsets());
        // Consuming returns new insets with zero system window insets and leaves the original's
        // values unchanged.
        WindowInsets consumed = insets.impl.consumeSystemWindowInsets().impl.platformInsets;
        assertEquals(Insets.NONE, consumed.getSystemWindowInsets());
        assertEquals(Insets.of(0, 5, 0, 6), insets.impl.platformInsets.getSystemWindowInsets());
    }
}
