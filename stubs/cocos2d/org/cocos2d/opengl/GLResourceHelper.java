// Stand-in for the cocos2d-android engine: GL resource reloading; there is no GL here, so there
// is nothing to release.
package org.cocos2d.opengl;

public class GLResourceHelper {
	private static final GLResourceHelper shared = new GLResourceHelper();

	public static GLResourceHelper sharedHelper() {
		return shared;
	}

	public void removeAllLoders() {
	}
}
