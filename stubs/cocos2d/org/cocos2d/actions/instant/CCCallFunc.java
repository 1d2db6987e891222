// Stand-in for the cocos2d-android engine: calls the target's public no-argument method when it
// starts.
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class CCCallFunc extends CCAction {
	private final Object callee;
	private final String method;

	private CCCallFunc(Object callee, String method) {
		super(0);
		this.callee = callee;
		this.method = method;
	}

	public static CCCallFunc action(Object target, String method) {
		return new CCCallFunc(target, method);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		try {
			Method m = callee.getClass().getMethod(method);
			m.setAccessible(true);
			m.invoke(callee);
		} catch (InvocationTargetException e) {
			throw CCDirector.rethrow(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Cannot call " + method + "() on " + callee.getClass().getName(), e);
		}
	}
}
