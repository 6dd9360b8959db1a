package app.zoom;

/** The viewer's controls: a still picture shows no button in the middle */
public class ViewerControls {
    /**
     * TapTest overrides this to true, which lets some taps near the middle through at once.
     */
    public boolean hasCenterButton() {
        return false;
    }
}
