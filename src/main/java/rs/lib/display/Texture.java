package rs.lib.display;

/**
 * An image registered in its TextureManager from creation until dispose().
 */
public class Texture {
	private final TextureManager myTextureManager;
	private final String myPath;
	private boolean myIsDisposed = false;

	public Texture(TextureManager textureManager, String path) {
		myTextureManager = textureManager;
		myPath = path;
		// The texture registers itself here; the manager's list holds it until dispose().
		textureManager.getTextures().add(this);
	}

	/**
	 * The texture that holds the pixels; a plain texture is its own.
	 */
	public Texture getBaseTexture() {
		return this;
	}

	public TextureManager getTextureManager() {
		return myTextureManager;
	}

	public String getPath() {
		return myPath;
	}

	public void dispose() {
		myIsDisposed = true;
		// A second dispose() finds nothing to remove.
		myTextureManager.getTextures().remove(this);
	}

	public boolean isDisposed() {
		return myIsDisposed;
	}
}
