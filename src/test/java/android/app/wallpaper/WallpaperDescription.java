/*
 * Test class path shim, not app code: Robolectric 4.18.1's wallpaper shadow names this Android 16
 * class, which SDK 35's android-all lacks, so WallpaperManager could not load under Robolectric.
 * The shadow only touches it once a description is set, which nothing here does.
 */
package android.app.wallpaper;

/**
 * It has no members because the shadow needs only the type to exist, and nothing here creates an
 * instance.
 */
public final class WallpaperDescription {
}
