package rs.lib.color;

/**
 * A colour transform is a float[8]: multipliers of red, green, blue and alpha, then their offsets.
 */
public class ColorTransforms {
	/**
	 * The identity: multipliers 1, offsets 0.
	 */
	public static float[] create() {
		return new float[] {1, 1, 1, 1, 0, 0, 0, 0};
	}

	public static void copy(float[] from, float[] to) {
		System.arraycopy(from, 0, to, 0, 8);
	}

	/**
	 * Lights the colours by rgb: its channels become the red, green and blue multipliers, with no
	 * colour offsets.
	 */
	public static void applyLight(float[] transform, int rgb) {
		// Each channel maps 0..255 to 0..1: rgb 0xFF8000 gives multipliers 1, about 0.502 and 0.
		transform[0] = ((rgb >> 16) & 0xFF) / 255f;
		transform[1] = ((rgb >> 8) & 0xFF) / 255f;
		transform[2] = (rgb & 0xFF) / 255f;
		// The alpha multiplier and offset, indices 3 and 7, keep their values.
		transform[4] = 0;
		transform[5] = 0;
		transform[6] = 0;
	}
}
