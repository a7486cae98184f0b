package com.melnerel.lhbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of an ActivityGroup's LocalActivityManager (single mode, as ActivityGroup makes
 * it). Robolectric 4.18.1 runs the real class, whose call into ActivityThread.startActivityNow fails
 * on SDK 35, so the child is started here as AppHost starts activities, with the group as its
 * parent: an id started again with an equal intent resumes its activity, another intent ends it and
 * starts the new one, and starting one pauses the one resumed before.
 */
@Implements(LocalActivityManager.class)
public class GroupHost {
	@RealObject
	private LocalActivityManager real;
	/**
	 * Controllers by id, kept after pausing so the same id can resume them.
	 */
	private final Map<String, ActivityController<?>> started = new HashMap<String, ActivityController<?>>();
	private ActivityController<?> resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<?> c = started.get(id);
		// The activity resumed before is paused only if another one is coming; starting the
		// resumed one again leaves it running.
		if (resumed != null && resumed != c) {
			resumed.pause();
		}
		// filterEquals compares action, data, type, class and categories but not extras; CLEAR_TOP
		// forces a new activity even for an equal intent.
		if (c != null && c.getIntent().filterEquals(intent)
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
			if (c != resumed) {
				c.resume();
			}
		} else {
			if (c != null) {
				// Only the resumed one still needs pausing here; any other was paused when it lost
				// its turn.
				if (c == resumed) {
					c.pause();
				}
				c.stop().destroy();
			}
			try {
				c = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(c.get()).setParent(ReflectionHelpers.<Activity>getField(real, "mParent"));
			// The parent is set before create, so onCreate already sees it.
			c.create().start().postCreate(null).resume();
			started.put(id, c);
		}
		resumed = c;
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// Null before any start.
		return resumed == null ? null : resumed.get();
	}
}
