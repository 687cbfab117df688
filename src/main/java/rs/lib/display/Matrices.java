package rs.lib.display;

public class Matrices {
	/**
	 * A 3x3 row-major identity matrix.
	 */
	public static float[] create() {
		// Indices 2 and 5 hold the x and y translation, as ClipRects.toWorld() reads them.
		return new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1};
	}
}
