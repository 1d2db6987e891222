package com.melrorix.daringraccoon.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Replaces Robolectric's fake ShadowTabHost.ShadowTabSpec so the real TabSpec code runs. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
