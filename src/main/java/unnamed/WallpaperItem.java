package unnamed;

/**
 * One bundled wallpaper, by its drawable id.
 */
public class WallpaperItem {
    private int imageId;

    public WallpaperItem(int imageId) {
        this.imageId = imageId;
    }

    public int getImageId() {
        return imageId;
    }
}
