/**
 * 16.16 fixed-point values kept in a long, as AnimationLoader.getFrameBits gives them.
 */
public final class LongBits {
	public static int toInt(long value) {
		return (int) (value >> 16);
	}
}
