package com.melrorix.daringraccoon.shadows;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces ShadowActivityGroup (fake getCurrentActivity) so the real LocalActivityManager is used. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
