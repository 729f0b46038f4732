package unnamed;

/** Told whether the system overlays (status and navigation bars) are visible. */
public interface UiVisibilityOwner {
    void systemChromeChanged(boolean overlaysVisible);
}
