/*
 * Checks how values flow down a Stage → DisplayContainer → DisplayObject tree that is rebuilt
 * before each test. Transform, alpha, visibility and clip rectangle are composed from the
 * ancestors, and hit testing depends on a hit rectangle. Color setters fill an eight-float color
 * transform, and add and remove fire the lifecycle signals in a fixed order. Textures are checked
 * when an object is attached, and the creating thread is checked when an object is made.
 */
package rs.lib.display;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.AppContext;
import rs.lib.core.geom.Rectangle;

@RunWith(RobolectricTestRunner.class)
public class DisplayObjectTest {
	private Stage stage;
	private DisplayContainer parent;
	private DisplayObject child;

	@Before
	public void setUp() {
		// The context is created before the first display object of each test exists.
		new AppContext(RuntimeEnvironment.getApplication());
		stage = new Stage();
		parent = new DisplayContainer();
		child = new DisplayObject();
		stage.addChild(parent);
		parent.addChild(child);
	}

	@Test
	public void worldTransformComesFromParentAndOwnTransform() {
		child.setScaleX(2);
		child.setPivotX(10);
		child.setX(50);
		float[] m = child.getWorldTransform();
		// m[0] * 10 + m[2] maps local x 10, the pivot, to world x. Scale 2 with pivot 10 at x 50
		// gives m[2] = 50 − 2 × 10 = 30, so the pivot lands on x = 50.
		assertEquals(50, m[0] * 10 + m[2], 1e-4);

		parent.setX(100);
		parent.setY(7);
		m = child.getWorldTransform();
		// The parent's translation adds on: 50 + 100 = 150 in x, and y 7 becomes m[5].
		assertEquals(150, m[0] * 10 + m[2], 1e-4);
		assertEquals(7, m[5], 1e-4);

		child.setRotation((float) (Math.PI / 2));
		m = child.getWorldTransform();
		// A rotation of π/2 moves the scale out of m[0], which becomes cos = 0, and into m[3],
		// which becomes sin × 2 = 2.
		assertEquals(0, m[0], 1e-4);
		assertEquals(2, m[3], 1e-4);

		// The custom matrix replaces x, scale, pivot and rotation: m[0] stays 3, tx becomes 1 +
		// 100 = 101 and ty becomes 2 + 7 = 9.
		child.setCustomTransform(new float[] {3, 0, 1, 0, 3, 2, 0, 0, 1});
		m = child.getWorldTransform();
		assertEquals(3, m[0], 1e-4);
		assertEquals(101, m[2], 1e-4);
		assertEquals(9, m[5], 1e-4);
	}

	@Test
	public void alphaAndVisibilityGoDownTheTree() {
		parent.setAlpha(0.4f);
		child.setAlpha(0.5f);
		// World alpha is the product of the chain, 0.4 × 0.5 = 0.2, and it is recomputed when the
		// parent changes.
		assertEquals(0.2f, child.getWorldAlpha(), 1e-6);
		parent.setAlpha(1f);
		assertEquals(0.5f, child.getWorldAlpha(), 1e-6);

		assertTrue(child.isWorldVisible());
		parent.setVisible(false);
		// A hidden ancestor hides the child, even though the child's own flag stays true.
		assertFalse(child.isWorldVisible());
		parent.setVisible(true);
		assertTrue(child.isWorldVisible());
	}

	@Test
	public void clipRectIntersectsTheParentsAndFollowsIt() {
		parent.setClipRect(new Rectangle(0, 0, 100, 100));
		child.setClipRect(new Rectangle(50, 50, 100, 100));
		// The clips intersect: (0,0,100,100) ∩ (50,50,100,100) gives (50,50,50,50).
		assertRect(50, 50, 50, 50, child.getWorldClipRect());

		parent.setClipRect(new Rectangle(0, 0, 200, 200));
		assertRect(50, 50, 100, 100, child.getWorldClipRect());

		parent.setScaleX(2);
		// The parent's scaleX of 2 maps the child's clip into world space, so x 50 becomes 100 and
		// width 100 becomes 200.
		assertRect(100, 50, 200, 100, child.getWorldClipRect());

		child.setClipRect(null);
		// With no clip of its own, the child takes the parent's world clip, 200 × 200 stretched to
		// 400 × 200.
		assertRect(0, 0, 400, 200, child.getWorldClipRect());
	}

	@Test
	public void hitTestUsesTheHitRect() {
		// Without a hit rectangle nothing is hit.
		assertFalse(child.hitTest(5, 5));
		child.setHitRect(new Rectangle(0, 0, 10, 10));
		assertTrue(child.hitTest(5, 5));
		assertFalse(child.hitTest(15, 5));
	}

	@Test
	public void colorTransforms() {
		child.setColor(0xFF8000);
		float[] ct = child.getColorTransform();
		// Red 0xFF gives 1 and green 0x80 gives 128/255, and these fill slots 4 and 5. Slots 0 to
		// 2 are 0 and slot 3 is 1.
		assertArrayEquals(new float[] {0, 0, 0, 1, 1, 128 / 255f, 0, 0}, ct, 1e-3f);

		child.setColorLight(0x808080);
		// setColorLight writes into the same array that was returned earlier: gray 0x80 gives
		// 128/255 in slot 0 and clears slot 4.
		assertEquals(128 / 255f, ct[0], 1e-3f);
		assertEquals(0, ct[4], 1e-3f);

		float[] given = {1, 1, 1, 1, 0.5f, 0, 0, 0};
		child.setColorTransform(given);
		// The object keeps a copy, so changing the caller's array afterwards has no effect.
		given[4] = 0;
		assertEquals(0.5f, child.getColorTransform()[4], 1e-6f);
		child.setColorTransform(null);
		assertNull(child.getColorTransform());
	}

	@Test
	public void addAndRemoveSendTheLifecycleSignals() {
		DisplayObject object = new DisplayObject();
		ArrayList<String> events = new ArrayList<>();
		object.getOnAdded().add(e -> events.add("added"));
		object.getOnAddedToStage().add(e -> events.add("addedToStage " + (object.stage == stage)));
		object.getOnRemoved().add(e -> events.add("removed " + (object.stage == stage)));
		object.getOnRemovedFromStage().add(e -> events.add("removedFromStage " + (object.stage == stage)));

		parent.addChild(object);
		assertSame(stage, object.stage);
		assertSame(parent, object.parent);
		parent.removeChild(object);
		assertNull(object.stage);
		assertNull(object.parent);
		// addedToStage fires before added, and removed fires before removedFromStage. The stage is
		// still set during both removal signals.
		assertEquals("[addedToStage true, added, removed true, removedFromStage true]", events.toString());

		DisplayContainer offStage = new DisplayContainer();
		// Under a container that is not on the stage, stage stays null, and it is filled in when
		// that container joins the stage.
		offStage.addChild(object);
		assertNull(object.stage);
		stage.addChild(offStage);
		assertSame(stage, object.stage);
	}

	@Test
	public void disposeDetachesOnce() {
		AtomicReference<Integer> removed = new AtomicReference<>(0);
		child.getOnRemoved().add(e -> removed.set(removed.get() + 1));
		// The second dispose does nothing more, so the removed signal fires once.
		child.dispose();
		child.dispose();
		assertNull(child.parent);
		assertTrue(child.isDisposed());
		assertEquals(1, (int) removed.get());
	}

	@Test
	public void unregisteredTextureIsRefused() {
		TextureManager manager = new TextureManager();
		// The texture sky.png stays registered and alive, so the error message lists it among the
		// manager's textures.
		new Texture(manager, "sky.png");
		Texture texture = new Texture(manager, "tree.png");
		Sprite sprite = new Sprite(texture);
		parent.addChild(sprite);

		texture.dispose();
		// Once tree.png is disposed, addChild refuses a sprite that uses it and names the
		// texture's path and disposed state.
		RuntimeException e = assertThrows(RuntimeException.class, () -> parent.addChild(new Sprite(texture)));
		assertTrue(e.getMessage(), e.getMessage().contains("texture.path=tree.png, disposed=true"));
		assertTrue(e.getMessage(), e.getMessage().contains("path=sky.png"));
	}

	@Test
	public void creatingOnAThreadWithoutControllerThrows() throws Exception {
		AtomicReference<Throwable> error = new AtomicReference<>();
		Thread thread = new Thread(() -> {
			try {
				// A new thread has no ThreadController. The error is carried out through an
				// AtomicReference, because a throw on another thread would not fail the test.
				new DisplayObject();
			} catch (Throwable e) {
				error.set(e);
			}
		});
		thread.start();
		thread.join();
		// String.valueOf puts whatever was caught, or null, into the failure message.
		assertTrue(String.valueOf(error.get()), error.get().getMessage().startsWith("ThreadController not found"));
	}

	private static void assertRect(float x, float y, float width, float height, Rectangle rect) {
		assertEquals(rect.toString(), x, rect.getX(), 1e-4);
		assertEquals(rect.toString(), y, rect.getY(), 1e-4);
		assertEquals(rect.toString(), width, rect.getWidth(), 1e-4);
		assertEquals(rect.toString(), height, rect.getHeight(), 1e-4);
	}

	/**
	 * This is the smallest TexturedObject that gives addChild a texture to check.
	 */
	private static class Sprite extends DisplayObject implements TexturedObject {
		private final Texture myTexture;

		Sprite(Texture texture) {
			myTexture = texture;
		}

		@Override
		public Texture getTexture() {
			return myTexture;
		}
	}
}
