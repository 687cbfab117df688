/*
 * Holds the list that each Texture joins when it is made and leaves on dispose(); isRegistered
 * tests membership with equals.
 */
package rs.lib.display;

import java.util.ArrayList;

/**
 * The textures in use.
 */
public class TextureManager {
	private final ArrayList<Texture> myTextures = new ArrayList<>();

	public boolean isRegistered(Texture texture) {
		return myTextures.contains(texture);
	}

	public ArrayList<Texture> getTextures() {
		return myTextures;
	}
}
