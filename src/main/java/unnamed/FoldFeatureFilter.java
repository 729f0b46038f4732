/*
 * One-argument function that reports whether a sidecar display feature has type 1 or 2. invoke
 * casts its argument to SidecarDisplayFeature and delegates, so other input throws
 * ClassCastException.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class FoldFeatureFilter extends ArityLambda implements Invokable {
        public static final FoldFeatureFilter INSTANCE = new FoldFeatureFilter(1);

        public final Boolean isFoldOrHinge(SidecarDisplayFeature it) {
            // Null check that throws NullPointerException for a null feature.
            it.getClass();
            return it.getType() == 1 || it.getType() == 2;
        }

        @Override
        public final Object invoke(Object it) {
            return isFoldOrHinge((SidecarDisplayFeature)it);
        }

        public FoldFeatureFilter(int arity) {
            super(arity);
        }
    }
