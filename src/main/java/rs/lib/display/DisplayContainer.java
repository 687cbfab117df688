package rs.lib.display;

import java.util.ArrayList;

/**
 * A DisplayObject holding children; it hands on its stage and the invalidation of its world
 * transform, alpha, visibility and clip rect to them.
 */
public class DisplayContainer extends DisplayObject {
	protected final ArrayList<DisplayObject> myChildren = new ArrayList<>();

	public void addChild(DisplayObject child) {
		// A child has one parent: adding it here first takes it from its old one, along with its
		// old stage.
		if (child.parent != null) child.parent.removeChild(child);
		myChildren.add(child);
		child.parent = this;
		invalidateInherited(child);
		// A container not yet on a stage hands the stage on later through setStage().
		if (stage != null) child.setStage(stage);
		// afterAdded() runs once the child has its parent and its stage.
		child.afterAdded();
	}

	/**
	 * The child hears of its removal while it still has its stage.
	 */
	public void removeChild(DisplayObject child) {
		// If the object is not a child here, nothing changes and afterRemoved() is not called.
		if (!myChildren.remove(child)) return;
		child.afterRemoved();
		child.setStage(null);
		child.parent = null;
		invalidateInherited(child);
	}

	/**
	 * What a child takes from its parent changes with the parent.
	 */
	private static void invalidateInherited(DisplayObject child) {
		child.invalidateWorldTransform();
		child.invalidateWorldAlpha();
		child.invalidateWorldVisible();
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// The stage goes down to every leaf; null detaches the whole subtree.
		for (DisplayObject child : myChildren) child.setStage(stage);
	}

	@Override
	protected void invalidateWorldTransform(boolean custom) {
		super.invalidateWorldTransform(custom);
		for (DisplayObject child : myChildren) child.invalidateWorldTransform(custom);
	}

	@Override
	protected void invalidateWorldAlpha() {
		super.invalidateWorldAlpha();
		for (DisplayObject child : myChildren) child.invalidateWorldAlpha();
	}

	@Override
	protected void invalidateWorldVisible() {
		super.invalidateWorldVisible();
		for (DisplayObject child : myChildren) child.invalidateWorldVisible();
	}

	@Override
	protected void invalidateWorldClipRect() {
		super.invalidateWorldClipRect();
		for (DisplayObject child : myChildren) child.invalidateWorldClipRect();
	}
}
