/*
 * Maps a local rectangle to world space by putting its four corners through the object's world
 * matrix.
 */
package rs.lib.gl.util;

import rs.lib.core.geom.Rectangle;
import rs.lib.display.DisplayObject;

public class ClipRects {
	/**
	 * Writes to outRect the world-axis rect that bounds localRect put through the object's world
	 * transform.
	 */
	public static void toWorld(DisplayObject object, Rectangle localRect, Rectangle outRect) {
		float[] m = object.getWorldTransform();
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int i = 0; i < 4; i++) {
			// i runs from 0 to 3: i % 2 picks the left or right edge and i / 2 the top or bottom,
			// so i = 3 is the corner (x + width, y + height).
			float x = localRect.getX() + (i % 2) * localRect.getWidth();
			float y = localRect.getY() + (i / 2) * localRect.getHeight();
			// The matrix is row-major and its bottom row is unused; with the identity plus 5 in
			// m[2], the corner (1, 2) maps to (6, 2).
			float worldX = m[0] * x + m[1] * y + m[2];
			float worldY = m[3] * x + m[4] * y + m[5];
			minX = Math.min(minX, worldX);
			minY = Math.min(minY, worldY);
			maxX = Math.max(maxX, worldX);
			maxY = Math.max(maxY, worldY);
		}
		outRect.setX(minX);
		outRect.setY(minY);
		outRect.setWidth(maxX - minX);
		outRect.setHeight(maxY - minY);
	}
}
