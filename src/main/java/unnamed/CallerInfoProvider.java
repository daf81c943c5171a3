/*
 * Returns a fixed avatar mipmap id and a fixed phone string for an index. The two arrays are
 * paired by index, and any index outside 0..4 throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

import com.dorrario.colorful.R;

/**
 * Five avatars and five numbers for the call-show cells, by index 0..4.
 */
public class CallerInfoProvider {
    private static final CallerInfoProvider INSTANCE = new CallerInfoProvider();
    private final int[] names = {R.mipmap.full_callname1, R.mipmap.full_callname2, R.mipmap.full_callname3,
            R.mipmap.full_callname4, R.mipmap.full_callname5};
    /**
     * Must stay the same length as names so each index has both an avatar and a number.
     */
    private final String[] phones = {"258-1458-9875", "289-8967-9875", "136-5521-0473", "187-2290-6651", "155-0134-7789"};

    public static CallerInfoProvider getInstance() {
        return INSTANCE;
    }

    public int getName(int index) {
        return names[index];
    }

    public String getPhone(int index) {
        return phones[index];
    }
}
