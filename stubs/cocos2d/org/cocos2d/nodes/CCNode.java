// Stand-in for the cocos2d-android engine: the scene-graph node (transform, z-ordered tagged
// children, enter/exit, per-frame schedules, actions, drawing on the view's Canvas).
package org.cocos2d.nodes;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCNode {
	/** The canvas the running scene is drawn on during CCGLSurfaceView.onDraw, else null. */
	static Canvas canvas;

	protected CGPoint position_ = CGPoint.zero();
	protected float scaleX_ = 1, scaleY_ = 1;
	protected ArrayList<CCNode> children_;
	/** Layers and scenes turn this off: the anchor then only pivots scale and rotation. */
	protected boolean isRelativeAnchorPoint_ = true;
	protected int opacity_ = 255;
	protected ccColor3B color_ = ccColor3B.ccc3(255, 255, 255);
	private CGPoint anchorPoint_ = CGPoint.zero();
	private CGSize contentSize_ = CGSize.make(0, 0);
	private float rotation_;
	private boolean visible_ = true, isRunning_;
	private int zOrder_, tag_ = -1;
	private CCNode parent_;

	/**
	 * This one and the next overload set the child's tag to -1, and this one also sets its z to 0,
	 * unlike cocos2d, which keeps the child's own tag, and its own z where none is given.
	 */
	public CCNode addChild(CCNode child) {
		return addChild(child, 0, -1);
	}

	public CCNode addChild(CCNode child, int z) {
		return addChild(child, z, -1);
	}

	public CCNode addChild(CCNode child, int z, int tag) {
		if (child.parent_ != null)
			child.parent_.removeChild(child, false);
		if (children_ == null)
			children_ = new ArrayList<CCNode>();
		int i = 0;
		while (i < children_.size() && children_.get(i).zOrder_ <= z)
			i++;
		children_.add(i, child);
		child.zOrder_ = z;
		child.tag_ = tag;
		child.parent_ = this;
		if (isRunning_)
			child.onEnter();
		return this;
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (children_ == null || !children_.contains(child))
			return;
		detach(child, cleanup);
		children_.remove(child);
	}

	public void removeChild(int tag, boolean cleanup) {
		if (children_ != null)
			for (CCNode c : children_)
				if (c.tag_ == tag) {
					removeChild(c, cleanup);
					return;
				}
	}

	public void removeAllChildren(boolean cleanup) {
		if (children_ == null)
			return;
		for (CCNode c : new ArrayList<CCNode>(children_))
			detach(c, cleanup);
		children_.clear();
	}

	private void detach(CCNode child, boolean cleanup) {
		if (child.isRunning_)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent_ = null;
	}

	public ArrayList<CCNode> getChildren() {
		return children_;
	}

	public CCNode getParent() {
		return parent_;
	}

	public boolean isRunning() {
		return isRunning_;
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		position_.x = x;
		position_.y = y;
	}

	public CGPoint getPosition() {
		return CGPoint.make(position_.x, position_.y);
	}

	public void setAnchorPoint(CGPoint p) {
		setAnchorPoint(p.x, p.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint_ = CGPoint.make(x, y);
	}

	public CGPoint getAnchorPoint() {
		return CGPoint.make(anchorPoint_.x, anchorPoint_.y);
	}

	public void setContentSize(CGSize s) {
		contentSize_ = CGSize.make(s.width, s.height);
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize_.width, contentSize_.height);
	}

	public void setScale(float s) {
		scaleX_ = scaleY_ = s;
	}

	public void setScaleX(float s) {
		scaleX_ = s;
	}

	public void setScaleY(float s) {
		scaleY_ = s;
	}

	public float getScaleX() {
		return scaleX_;
	}

	public float getScaleY() {
		return scaleY_;
	}

	public void setRotation(float r) {
		rotation_ = r;
	}

	public float getRotation() {
		return rotation_;
	}

	public void setVisible(boolean v) {
		visible_ = v;
	}

	public boolean getVisible() {
		return visible_;
	}

	public void setOpacity(int opacity) {
		opacity_ = opacity;
	}

	public void setColor(ccColor3B c) {
		color_ = ccColor3B.ccc3(c.r, c.g, c.b);
	}

	public ccColor3B getColor() {
		return ccColor3B.ccc3(color_.r, color_.g, color_.b);
	}

	public void onEnter() {
		if (children_ != null)
			for (CCNode c : new ArrayList<CCNode>(children_))
				c.onEnter();
		isRunning_ = true;
	}

	public void onEnterTransitionDidFinish() {
		if (children_ != null)
			for (CCNode c : new ArrayList<CCNode>(children_))
				c.onEnterTransitionDidFinish();
	}

	public void onExit() {
		isRunning_ = false;
		if (children_ != null)
			for (CCNode c : new ArrayList<CCNode>(children_))
				c.onExit();
	}

	/** Stops this node's actions and schedules, and its children's. */
	public void cleanup() {
		CCActionManager.sharedManager().removeAllActions(this);
		CCDirector.sharedDirector().timers.removeIf(t -> t.node == this);
		if (children_ != null)
			for (CCNode c : new ArrayList<CCNode>(children_))
				c.cleanup();
	}

	/** Calls this node's public method name(float dt) every frame while the node is running. */
	public void schedule(String name) {
		ArrayList<CCDirector.Timer> timers = CCDirector.sharedDirector().timers;
		for (CCDirector.Timer t : timers)
			if (t.node == this && t.method.getName().equals(name))
				return;
		timers.add(new CCDirector.Timer(this, name));
	}

	public void unschedule(String name) {
		CCDirector.sharedDirector().timers.removeIf(t -> t.node == this && t.method.getName().equals(name));
	}

	public CCAction runAction(CCAction action) {
		CCActionManager.sharedManager().addAction(action, this);
		return action;
	}

	/** Maps a point in the game space (see CCDirector.convertToGL) into this node's space. */
	public CGPoint convertToNodeSpace(float x, float y) {
		Matrix m = new Matrix(), inv = new Matrix();
		for (CCNode n = this; n != null; n = n.parent_)
			m.postConcat(n.nodeToParent());
		m.invert(inv);
		float[] p = { x, y };
		inv.mapPoints(p);
		return CGPoint.make(p[0], p[1]);
	}

	public CGPoint convertTouchToNodeSpace(MotionEvent event) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
		return convertToNodeSpace(p.x, p.y);
	}

	/** Draws this node, then its children by z (negative z below it), on the current canvas. */
	public void visit(GL10 gl) {
		Canvas c = canvas;
		if (!visible_ || c == null)
			return;
		c.save();
		c.concat(nodeToParent());
		int i = 0, n = children_ == null ? 0 : children_.size();
		for (; i < n && children_.get(i).zOrder_ < 0; i++)
			children_.get(i).visit(gl);
		draw(c);
		for (; i < n; i++)
			children_.get(i).visit(gl);
		c.restore();
	}

	/** Draws the node itself in its own space (y up, 0..contentSize). */
	protected void draw(Canvas c) {
	}

	/** A paint that applies this node's opacity and colour tint. */
	protected Paint paint() {
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (color_.r != 255 || color_.g != 255 || color_.b != 255)
			p.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] { color_.r / 255f, 0, 0, 0, 0,
					0, color_.g / 255f, 0, 0, 0, 0, 0, color_.b / 255f, 0, 0, 0, 0, 0, 1, 0 })));
		p.setAlpha(Math.max(0, Math.min(255, opacity_)));
		return p;
	}

	private Matrix nodeToParent() {
		float ax = anchorPoint_.x * contentSize_.width, ay = anchorPoint_.y * contentSize_.height;
		Matrix m = new Matrix();
		if (isRelativeAnchorPoint_)
			m.setTranslate(position_.x, position_.y);
		else
			m.setTranslate(position_.x + ax, position_.y + ay);
		m.preRotate(-rotation_);
		m.preScale(scaleX_, scaleY_);
		m.preTranslate(-ax, -ay);
		return m;
	}
}
