package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class FoldFeatureFilter2 extends ArityLambda implements Invokable {
    /**
     * A shared instance with arity 1.
     */
    public static final FoldFeatureFilter2 INSTANCE = new FoldFeatureFilter2(1);

    // True for features that are not of type 1 or have an empty bounding rectangle.
    public final Boolean isInvalidFeature(final SidecarDisplayFeature feature) {
        // A zero width or height counts as empty, so a type 1 feature with a 0×500 rect is still
        // rejected.
        return feature.getType() != 1 || feature.getRect().width() == 0 || feature.getRect().height() == 0;
    }

    @Override
    public final Object invoke(Object obj) {
        return isInvalidFeature((SidecarDisplayFeature) obj);
    }

    public FoldFeatureFilter2(int arity) {
        super(arity);
    }
}
