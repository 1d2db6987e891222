package com.melrorix.daringraccoon.shadows;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Replaces ShadowTabActivity (fake getTabHost) so the real TabActivity code runs. */
@SuppressWarnings("deprecation")
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
