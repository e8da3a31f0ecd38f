package android.app.wallpaper;

/**
 * Stand-in, compiled with the tests only: Robolectric 4.18.1's wallpaper shadow names this class,
 * which android-all 15 lacks. It is empty, so that the host's own wallpaper shadow can run.
 */
public class WallpaperDescription {
}
