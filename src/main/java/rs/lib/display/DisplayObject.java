/*
 * Base node of a 2D display tree that works out world-space state (transform, alpha, visibility,
 * clip rectangle) lazily from its own local properties and its parent's world state. Setters
 * compare against the stored value, store the new one and only set a dirty flag. The matching
 * getters recompute on demand by asking the parent for its world value first, so evaluation walks
 * up the parent chain. Each object is bound to a thread and its ThreadController from a registry,
 * and stage and transform updates check that binding. Empty hooks and lazily created Signals let
 * subclasses and listeners react to adding, removal, stage changes and disposal.
 */
package rs.lib.display;

import android.opengl.GLES20;
import android.os.Looper;

import java.util.ArrayList;

import rs.lib.Log;
import rs.lib.color.ColorTransforms;
import rs.lib.event.Signal;
import rs.lib.gl.util.ClipRects;
import rs.lib.gl.util.ObjectDumper;
import rs.lib.core.RuntimeFlags;
import rs.lib.core.geom.Rectangle;
import rs.lib.core.thread.ThreadController;
import rs.lib.core.thread.ThreadControllerRegistry;

public class DisplayObject {
	public float distance = Float.NaN;
	public float pseudoZ = Float.NaN;
	public String name;
	public Rectangle myClipRect = null;
	protected boolean myIsDisposed = false;
	/**
	 * Readonly.
	 */
	public DisplayContainer parent = null;
	/**
	 * Readonly. Set from outside.
	 */
	public Stage stage = null;
	protected Rectangle myHitRect = null;
	public boolean buttonMode = false;
	public int maskStencilFunction = GLES20.GL_EQUAL;
	/**
	 * Setters ignore changes smaller than this tolerance, so a value that differs by less than
	 * 1e-8 neither changes state nor dirties any world value.
	 */
	protected final static float EPS = 1e-8f;
	/**
	 * It may be null what means no mask.
	 */
	public DisplayObject mask;
	private float myX;
	private float myY;
	private float myScaleX;
	private float myScaleY;
	private float myPivotX;
	private float myPivotY;
	private float myRotation;
	protected float myAlpha;
	/**
	 * Null until setColor, setColorLight, setColorTransform or requestColorTransform creates it;
	 * setColor fills eight entries, indices 0 to 7.
	 */
	protected float[] myColorTransform;
	protected float[] myCompositeColorTransform;
	protected int myColor;
	private boolean myIsVisible;
	protected boolean myRenderable;
	protected Thread myThread;
	private boolean myWorldVisible;
	protected boolean myWorldVisibleInvalid;
	/**
	 * Rectangle used for clipping test.
	 */
	private Rectangle myWorldClipRect;
	/**
	 * True if dirty.
	 */
	protected boolean myWorldClipRectInvalid;
	private float[] myCustomTransform;
	/**
	 * Row-major 3x3 affine matrix: index 0, 1 and 3, 4 hold the linear part, 2 and 5 the
	 * translation, and 6 to 8 the constant row; the array is reused and never reallocated.
	 */
	protected final float[] myWorldTransform;
	protected boolean myWorldTransformInvalid;
	protected boolean myUpdateIsEnable;
	private ThreadController myThreadController;
	private float myWorldAlpha;
	protected boolean myWorldAlphaInvalid;
	private Signal onAdded;
	private Signal onRemoved;
	protected boolean myColorTransformInvalid;
	private Signal onWorldTransformChange;
	private Signal onAddedToStage;
	private Signal onRemovedFromStage;
	
	/**
	 * Binds the object to the constructing thread; throws if the registry has no controller for
	 * it, and in debug builds rejects creation on the Android main thread unless that thread's
	 * controller reports itself as the main one.
	 */
	public DisplayObject() {
		myRenderable = false;
		myIsVisible =  true;
		myAlpha = 1f;
		myColor = 0;
		myWorldVisible = true;
		myWorldClipRect = new Rectangle(0, 0, 0, 0);
		myWorldVisibleInvalid = true;
		myWorldClipRectInvalid = true;
		myScaleX = 1f;
		myScaleY = 1f;
		myRotation = 0f;
		myCustomTransform = null;
		myWorldTransform = Matrices.create();
		myWorldTransformInvalid = true;
		myWorldAlpha = 1f;
		myWorldAlphaInvalid = true;
		myUpdateIsEnable = false;
		myColorTransformInvalid = false;
		
		myThread = Thread.currentThread();
		myThreadController = ThreadControllerRegistry.instance.get(Thread.currentThread());
		if (myThreadController==null) throw new RuntimeException("ThreadController not found for current thread=" + Thread.currentThread());
		if (RuntimeFlags.instance.isDebug() && Thread.currentThread() == Looper.getMainLooper().getThread() && !myThreadController.isMainThreadController()) {
			throw new RuntimeException("PIXI.DisplayObject created on main thread");
		}
	}
	
	public void dispose() {
		if(myIsDisposed)
			return;

		// The flag is set before removeChild and doDispose run, so any dispose call that re-enters
		// during removal returns at once.
		myIsDisposed = true;
		
		if(parent != null)
			parent.removeChild(this);
		
		doDispose();
		
		// Clearing the thread binding means a later setStage on a disposed object throws instead
		// of running.
		myThread = null;
		myThreadController = null;
	}
	
	protected void doDispose() {
		// pass to heirs to release the resources if needed
	}

	protected void updateTransform() {
		// ourReported is static, so this logs only the first wrong-thread call in the whole
		// process; after that, calls go through without a check.
		if (!ourReported && myThread != Thread.currentThread() && !getThreadController().isMainThreadController()) {
			ourReported = true;
			Log.error("DisplayObject.updateTransform() bad thread=" + Thread.currentThread() + ", myThread=" + myThread + ", disposed=" + myIsDisposed + ", this...\n" + ObjectDumper.dump(this));
		}
		// Subclass updates run only when myUpdateIsEnable is set; it starts false.
		if (myUpdateIsEnable) doUpdateTransform();
	}
	
	protected void doUpdateTransform() {
		// to be overridden
	}

	/*
	 * HIT TEST
	 */

	public boolean wantHitTest() {
		return myHitRect!=null;
	}
	
	/**
	 * The point is tested against myHitRect as given, with no world transform applied here, so
	 * both must be in the same space.
	 */
	public boolean hitTest (float x, float y) {
		return myHitRect!=null && myHitRect.contains(x, y);
	}
	
	public Rectangle getHitRect() {
		return myHitRect;
	}
	
	public void setHitRect(Rectangle value) {
		myHitRect = value;
	}
	
	/**
	 * Visibility
	 */
	public void setVisible(boolean value) {
		if(myIsVisible == value)
			return;
		
		myIsVisible = value;
		invalidateWorldVisible();
	}
	
	public boolean isVisible() {
		return myIsVisible;
	}	
	
	public boolean isWorldVisible() {
		if(myWorldVisibleInvalid)
			updateWorldVisible();
		
		return myWorldVisible;
	}
	
	/**
	 * Returns the live internal array, not a copy, so callers must treat it as read-only.
	 */
	public float[] getWorldTransform() {
		if(myWorldTransformInvalid)
			updateWorldTransform();
		
		return myWorldTransform;
	}
	
	public float getWorldAlpha() {
		if(myWorldAlphaInvalid)
			updateWorldAlpha();
		
		return myWorldAlpha;
	}
	
	protected void setStage(Stage stage) {
		if (myThreadController==null) throw new RuntimeException("myThreadController is null, this.name=" + name + ", parent=" + (parent!=null ? parent.name : null));
		if (!myThreadController.isCurrentThread()) Log.error("DisplayObject.setStage() bad thread="+Thread.currentThread()+", myThread="+myThread);
		// The thread check only logs, so a wrong-thread call still changes the stage.
		if(this.stage == stage)
			return;
		
		// On adding, stage is set before the hook and signal so they can read it; on removal the
		// signal and hook run while stage is still set, and it is cleared last.
		if(stage != null) {
			this.stage = stage;
			doStageAdded();
			if (onAddedToStage!=null) onAddedToStage.dispatch(null);
		} else {
			if (onRemovedFromStage!=null) onRemovedFromStage.dispatch(null);
			doStageRemoved();
			this.stage = null;
		}
	}
	
	protected void doStageAdded() {
		
	}
	
	protected void doStageRemoved() {
		
	}
	
	/**
	 * LOCAL TRANSFORM
	 */
	
	public void setX(float value) {
		// For example, with x at 5, setX(5) returns here and the cached world transform stays
		// valid; setX(6) stores 6 and marks the transform and clip rect dirty.
		if(Math.abs(value - myX) < EPS)
			return;
		
		myX = value;
		invalidateWorldTransform();
	}
	
	public float getX() {
		return myX;
	}
	
	public void setY(float value) {
		if(Math.abs(value - myY) < EPS)
			return;
		
		myY = value;
		invalidateWorldTransform();
	}
	
	public float getY() {
		return myY;
	}
	
	public void setScaleX(float value) {
		if(Math.abs(value - myScaleX) < EPS)
			return;
		
		myScaleX = value;
		invalidateWorldTransform();
	}
	
	public float getScaleX() {
		return myScaleX;
	}
	
	public void setScaleY(float value) {
		if(Math.abs(value - myScaleY) < EPS)
			return;
		
		myScaleY = value;
		invalidateWorldTransform();
	}
	
	public float getScaleY() {
		return myScaleY;
	}
	
	public void setPivotX(float value) {
		if(Math.abs(value - myPivotX) < EPS)
			return;
		
		myPivotX = value;
		invalidateWorldTransform();
	}
	
	public float getPivotX() {
		return myPivotX;
	}
	
	public void setPivotY(float value) {
		if(Math.abs(value - myPivotY) < EPS)
			return;
		
		myPivotY = value;
		invalidateWorldTransform();
	}
	
	public float getPivotY() {
		return myPivotY;
	}
	
	public void setRotation(float value) {
		if(Math.abs(value - myRotation) < EPS)
			return;
		
		myRotation = value;
		invalidateWorldTransform();
	}
	
	public float getRotation() {
		return myRotation;
	}
	
	/**
	 * Stores the reference, not a copy; the world clip rect is recomputed on the next
	 * getWorldClipRect.
	 */
	public void setClipRect(Rectangle value) {
		myClipRect = value;
		invalidateWorldClipRect();
	}
	
	public Rectangle getWorldClipRect() {
		if(myWorldClipRectInvalid)
			updateWorldClipRect();
		
		return myWorldClipRect;
	}
	
	protected final void invalidateWorldTransform() {
		invalidateWorldTransform(false);
	}
	
	/**
	 * The custom argument is not used here. Moving the object also dirties the clip rect, since a
	 * local clip rect is converted to world space through the transform.
	 */
	protected void invalidateWorldTransform(boolean custom) {
		myWorldTransformInvalid = true;
		myWorldClipRectInvalid = true;
	}
	
	protected void invalidateWorldAlpha() {
		myWorldAlphaInvalid = true;
	}
	
	protected void invalidateWorldClipRect() {
		myWorldClipRectInvalid = true;
	}
	
	protected void invalidateWorldVisible() {
		myWorldVisibleInvalid = true;
	}
	
	protected void updateWorldAlpha() {
		if(!myWorldAlphaInvalid)
			return;
		
		// Alpha multiplies down the chain: 0.5 under a parent whose world alpha is 0.25 gives
		// 0.125.
		if(parent != null)
			myWorldAlpha = myAlpha * parent.getWorldAlpha();
		else
			myWorldAlpha = myAlpha;
		
		myWorldAlphaInvalid = false;
	}
	
	/**
	 * Recomputes the world transform matrix from the parent's world transform
	 * and either the custom transform or the local position, scale, pivot and rotation.
	 */
	protected void updateWorldTransform() {
		// A root gets the identity matrix. It returns without clearing the dirty flag or
		// dispatching, so each getWorldTransform on a root rewrites the identity.
		if(parent == null) {
			myWorldTransform[0] = 1f;
			myWorldTransform[1] = 0f;
			myWorldTransform[2] = 0f;
			myWorldTransform[3] = 0f;
			myWorldTransform[4] = 1f;
			myWorldTransform[5] = 0f;
			myWorldTransform[6] = 0f;
			myWorldTransform[7] = 0f;
			myWorldTransform[8] = 1f;
			return;
		}
		
		float[] worldTransform = parent.getWorldTransform();
		float a = worldTransform[0];
		float b = worldTransform[1];
		float tx = worldTransform[2];
		float c = worldTransform[3];
		float d = worldTransform[4];
		float ty = worldTransform[5];
		float aa, ab, atx, ac, ad, aty;
		// A custom transform, in the same six-entry layout as the world matrix, replaces position,
		// scale, pivot and rotation entirely while it is non-null.
		if (myCustomTransform!=null) {
			aa = myCustomTransform[0];
			ab = myCustomTransform[1];
			atx= myCustomTransform[2];
			ac = myCustomTransform[3];
			ad = myCustomTransform[4];
			aty= myCustomTransform[5];
		} else {
			// Rotation is in radians; the trigonometric calls are skipped when it is exactly zero.
			float pcos = 1.0f;
			float psin = 0.0f;
			if (myRotation!=0f) {
				psin = (float) Math.sin(myRotation);
				pcos = (float) Math.cos(myRotation);
			}
			// Builds translate(x, y) * rotate * scale * translate(-pivot). Example: no rotation,
			// scaleX 2, pivotX 10, x 100 gives aa 2 and atx 100 - 20 = 80, so local point 10 lands
			// at 100.
			aa = pcos * myScaleX;
			ab = -psin * myScaleY;
			atx = (myX) - aa * myPivotX - ab * myPivotY;
			
			ac = psin * myScaleX;
			ad = pcos * myScaleY;
			aty = (myY) - ad * myPivotY - ac * myPivotX;
		}
		
		
		// C = A * B
		myWorldTransform[0] = (a * aa) + (b * ac);
		myWorldTransform[1] = a * ab + b * ad;
		myWorldTransform[2] = a * atx + b * aty + tx;
		
		myWorldTransform[3] = c * aa + d * ac;
		myWorldTransform[4] = c * ab + d * ad;
		myWorldTransform[5] = c * atx + d * aty + ty;
		
		// The flag is cleared before dispatching, so listeners that call getWorldTransform get the
		// cached matrix without recursion.
		myWorldTransformInvalid = false;
		
		if (onWorldTransformChange!=null) onWorldTransformChange.dispatch(null);
	}
	
	/**
	 * Recomputes the world clip rect in place.
	 * Do NOT create own rect object, use world's rect coords to set all parameters.
	 */
	protected void updateWorldClipRect() {
		if(!myWorldClipRectInvalid)
			return;
		
		// Without a parent, the rect keeps its current value (zero-sized from the constructor) and
		// is only marked valid.
		if(parent != null) {
			Rectangle worldClipRect = parent.getWorldClipRect();
			// A parent rect with zero area means no clipping above, so only this object's own clip
			// rect, if any, applies.
			if(worldClipRect.getArea() > 0) {// intersect with the parent's rect
				if(myClipRect == null) {
					myWorldClipRect.setX(worldClipRect.getX());
					myWorldClipRect.setY(worldClipRect.getY());
					myWorldClipRect.setWidth(worldClipRect.getWidth());
					myWorldClipRect.setHeight(worldClipRect.getHeight());
				}
				else {
					// Intersects in world space. Example: parent (0, 0, 100, 100) and own world
					// rect (50, 50, 100, 100) give x = y = 50, x2 = y2 = 100, so the result is
					// (50, 50, 50, 50).
					ClipRects.toWorld(this, myClipRect, myWorldClipRect);
					float x = Math.max(worldClipRect.getX(), myWorldClipRect.getX());
					float y = Math.max(worldClipRect.getY(), myWorldClipRect.getY());
					float x2 = Math.min(worldClipRect.getX() + worldClipRect.getWidth(), myWorldClipRect.getX() + myWorldClipRect.getWidth());
					float y2 = Math.min(worldClipRect.getY() + worldClipRect.getHeight(), myWorldClipRect.getY() + myWorldClipRect.getHeight());
					
					myWorldClipRect.setX(x);
					myWorldClipRect.setY(y);
					myWorldClipRect.setWidth(x2 - x);
					myWorldClipRect.setHeight(y2 - y);
				}
			} else {
				if (myClipRect!=null) {
					ClipRects.toWorld(this, myClipRect, myWorldClipRect);
				} else {
					// A zero rect stands for no clipping, matching the area test above.
					myWorldClipRect.setX(0f);
					myWorldClipRect.setY(0f);
					myWorldClipRect.setWidth(0f);
					myWorldClipRect.setHeight(0f);
				}
			}
		}
		
		myWorldClipRectInvalid = false;
	}
	
	public void dragged() {
	}

	protected void updateWorldVisible() {
		if(!myWorldVisibleInvalid)
			return;
		
		// Visibility is an AND up the chain: any hidden ancestor makes this object invisible in
		// the world.
		if(parent != null)
			myWorldVisible = myIsVisible && parent.isWorldVisible();
		else
			myWorldVisible = myIsVisible;
		
		myWorldVisibleInvalid = false;
	}
	
	public boolean isDisposed() {
		return myIsDisposed;
	}
	
	/**
	 * Stores the array by reference; after editing it in place, call customTransformUpdated so the
	 * world matrix is rebuilt.
	 */
	public void setCustomTransform(float[] transformArr) {
		myCustomTransform = transformArr;
		customTransformUpdated();
	}
	
	public float[] getCustomTransform() {
		return myCustomTransform;
	}
	
	public void customTransformUpdated() {
		invalidateWorldTransform();
	}
	
	public void setAlpha(float value) {
		if(Math.abs(value - myAlpha) < EPS)
			return;
		myAlpha = value;
		invalidateWorldAlpha();
	}
	
	public float getAlpha() {
		return myAlpha;
	}
	
	public int getColor() {
		return myColor;
	}
	
	public void setColor(int color) {
		// Returns early only if the color is unchanged and a transform already exists, so the
		// first setColor(0) still builds the transform.
		if (myColor == color && myColorTransform != null) return;
		myColor = color;
		float[] colorTransform = requestColorTransform();
		colorTransform[0] = 0;
		colorTransform[1] = 0;
		colorTransform[2] = 0;
		colorTransform[3] = 1;
		// Splits 0xRRGGBB into fractions: 0xFF8000 gives 1.0, 128/255 ≈ 0.502 and 0.0 at indices
		// 4, 5 and 6.
		colorTransform[4] = ((float)((color>>16)&0xFF))/255;
		colorTransform[5] = ((float)((color>>8 )&0xFF))/255;
		colorTransform[6] = ((float)((color    )&0xFF))/255;
		colorTransform[7] = 0;
		updateColorTransform();
	}
	
	public void setColorLight(int color) {
		// Writes into the object's own transform array and has no duplicate check, so every call
		// reapplies the transform.
		ColorTransforms.applyLight(requestColorTransform(), color);
		updateColorTransform();
	}
	
	public void setColorTransform(float[] colorTransform) {
		// Copies the values, so the caller may reuse its array; null removes the color transform.
		if (colorTransform==null) myColorTransform = null;
		else {
			if (myColorTransform==null) myColorTransform = ColorTransforms.create();
			ColorTransforms.copy(colorTransform, myColorTransform);
		}
		updateColorTransform();
	}
	
	public void invalidateColorTransform() {
		// Only sets the flag; nothing in this class reads it.
		myColorTransformInvalid = true;
	}
	
	public void applyColorTransform() {
		updateColorTransform();
	}

	public void updateColorTransform() {
		// to be overridden
	}
	
	public float[] getColorTransform() {
		return myColorTransform;
	}
	
	public float[] getCompositeColorTransform() {
		return myCompositeColorTransform;
	}
	
	public float[] requestColorTransform() {
		// Returns the live array, so direct writes take effect after the next
		// updateColorTransform.
		if (myColorTransform==null) myColorTransform=ColorTransforms.create();
		return myColorTransform;
	}
	
	public Signal getOnAdded() {
		// Signals are created only on request, and each dispatch is guarded, so objects with no
		// listeners allocate none.
		if (onAdded==null) onAdded = new Signal<>();
		return onAdded;
	}
	
	public void afterAdded() {
		// For textured objects, the base texture must be registered with its texture manager;
		// otherwise this throws with the path and hash of every registered texture.
		if (this instanceof TexturedObject) {
			if(((TexturedObject) this).getTexture() != null) {
				Texture texture = ((TexturedObject)this).getTexture().getBaseTexture();
				if(!texture.getTextureManager().isRegistered(texture)) {
					ArrayList<Texture> list = texture.getTextureManager().getTextures();
					String textures = "";
					int len = list.size();
					for (int i=0; i<len; ++i) {
						Texture t = list.get(i);
						textures += "texture, path="+t.getPath()+", hash="+t.hashCode()+"\n";
					}
					String info = "texture is not registered, texture.path=" + texture.getPath() + ", disposed=" + texture.isDisposed() + ", baseTexture=" + texture.hashCode()+"\ntextures...\n" + textures;
					throw new RuntimeException(info);
				}
			}
		}
		// The subclass hook runs before listeners are notified, in the same order afterRemoved
		// uses.
		doAdded();
		if (onAdded!=null) onAdded.dispatch(null);
	}
	
	public Signal getOnRemoved() {
		if (onRemoved==null) onRemoved = new Signal<>();
		return onRemoved;
	}

	public Signal getOnWorldTransformChange() {
		if (onWorldTransformChange==null) onWorldTransformChange = new Signal<>();
		return onWorldTransformChange;
	}

	public void afterRemoved() {
		doRemoved();
		if (onRemoved!=null) onRemoved.dispatch(null);
	}
	
	/**
	 * To be overwritten.
	 */
	protected void doRemoved() {
	}
	
	/**
	 * Overwrite in your classes. Do basic initialization when added to the world.
	 */
	protected void doAdded() {
	}

	public void setThread(Thread thread) {
		if (myThread==thread) return;
		myThread = thread;
		// Unlike the constructor, this does not throw when the registry has no controller for the
		// new thread.
		myThreadController = ThreadControllerRegistry.instance.get(myThread);
	}
	
	public Thread getThread() {
		return myThread;
	}
	
	public ThreadController getThreadController() {
		return myThreadController;
	}
	
	public Signal getOnAddedToStage() {
		if (onAddedToStage==null) onAddedToStage = new Signal<>();
		return onAddedToStage;
	}

	public Signal getOnRemovedFromStage() {
		if (onRemovedFromStage==null) onRemovedFromStage = new Signal<>();
		return onRemovedFromStage;
	}
	
	/**
	 * Shared by all instances, so the wrong-thread report in updateTransform fires at most once
	 * per process.
	 */
	private static boolean ourReported = false;
}
