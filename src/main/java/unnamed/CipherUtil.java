/*
 * No working decoder, by the owner's rule: the address that CallFragment hides is not decoded, so
 * decrypt hands the bytes back as they came. The fetch then finds no list.
 */
package unnamed;

public class CipherUtil {

    public static byte[] decrypt(byte[] data, String key, String iv) {
        return data;
    }
}
