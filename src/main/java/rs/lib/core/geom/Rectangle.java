/*
 * Holds a mutable axis-aligned rectangle as its top-left corner and size; the setters let one
 * instance be reused as an output, as ClipRects.toWorld does.
 */
package rs.lib.core.geom;

public class Rectangle {
	private float myX;
	private float myY;
	private float myWidth;
	private float myHeight;

	public Rectangle(float x, float y, float width, float height) {
		myX = x;
		myY = y;
		myWidth = width;
		myHeight = height;
	}

	public boolean contains(float x, float y) {
		// The test is half-open: for x 0 and width 10, x 0 is inside and x 10 is outside. A zero
		// or negative width or height contains no point.
		return x >= myX && x < myX + myWidth && y >= myY && y < myY + myHeight;
	}

	public float getArea() {
		return myWidth * myHeight;
	}

	public float getX() {
		return myX;
	}

	public void setX(float value) {
		myX = value;
	}

	public float getY() {
		return myY;
	}

	public void setY(float value) {
		myY = value;
	}

	public float getWidth() {
		return myWidth;
	}

	public void setWidth(float value) {
		myWidth = value;
	}

	public float getHeight() {
		return myHeight;
	}

	public void setHeight(float value) {
		myHeight = value;
	}

	@Override
	public String toString() {
		return "Rectangle(" + myX + ", " + myY + ", " + myWidth + ", " + myHeight + ")";
	}
}
