package unnamed;

/**
 * One switch for every ad call in the app.
 */
public class AdConfig {
    public static boolean adEnabled = true;
}
