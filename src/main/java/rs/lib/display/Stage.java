package rs.lib.display;

/**
 * The root of a display tree; it is its own stage.
 */
public class Stage extends DisplayContainer {
	public Stage() {
		// Set before any child is added, so addChild() hands this stage to the children.
		stage = this;
	}
}
