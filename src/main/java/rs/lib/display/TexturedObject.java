package rs.lib.display;

/**
 * A display object that draws a texture; the renderer's sprites implement it.
 */
public interface TexturedObject {
	/**
	 * The texture this object draws; its getBaseTexture() holds the pixels.
	 */
	Texture getTexture();
}
