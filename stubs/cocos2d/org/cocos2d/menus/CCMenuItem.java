// Stand-in for the cocos2d-android engine: a menu entry that calls target.selector(sender).
package org.cocos2d.menus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class CCMenuItem extends CCNode {
	private final Object target;
	private final String selector;

	protected CCMenuItem(Object target, String selector) {
		this.target = target;
		this.selector = selector;
		setAnchorPoint(0.5f, 0.5f);
	}

	void selected() {
	}

	void unselected() {
	}

	/** Calls the target's public method selector(Object sender) with this item. */
	void activate() {
		try {
			Method m = target.getClass().getMethod(selector, Object.class);
			m.setAccessible(true);
			m.invoke(target, this);
		} catch (InvocationTargetException e) {
			throw CCDirector.rethrow(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Cannot call " + selector + "(Object) on " + target.getClass().getName(), e);
		}
	}
}
