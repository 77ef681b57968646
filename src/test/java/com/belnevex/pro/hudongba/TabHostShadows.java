/*
 * Swaps Robolectric's tab shadows for pass-through ones and emulates the local activity manager.
 * RealTabActivity answers getCurrentActivity from that manager, and ChildActivities keeps one
 * controller and one lifecycle state per tab id, moving the shown tab on startActivity and the
 * children on the host's dispatch calls, both through moveTo.
 */
package com.belnevex.pro.hudongba;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own TabActivity/TabHost shadows show no tab content (getTabHost gives a new TabHost outside the
 * layout, addTab only records the spec). These let the real TabActivity and TabHost run, and replace only
 * LocalActivityManager (its ActivityThread.startActivityNow can't run under Robolectric): each tab's activity is
 * built by an ActivityController as a child of the tab host; as in single mode, only the shown tab is resumed and
 * paused with the host (the tab left is paused), and all are stopped and destroyed with it.
 * Registered for all tests in robolectric.properties.
 */
public final class TabHostShadows {
    private TabHostShadows() {
    }

    /**
     * No method is implemented, so every TabHost call runs the framework's own code.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * The current activity comes from the emulated manager, so it is the shown tab's child.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
        @RealObject
        private TabActivity tabActivity;

        @Override
        @Implementation
        protected Activity getCurrentActivity() {
            return tabActivity.getLocalActivityManager().getCurrentActivity();
        }
    }

    @Implements(LocalActivityManager.class)
    public static class ChildActivities {
        /**
         * Lifecycle steps in order; dispatch relies on STOPPED and DESTROYED being the two largest
         * values.
         */
        private static final int CREATED = 1, RESUMED = 2, PAUSED = 3, STOPPED = 4, DESTROYED = 5;
        /**
         * Insertion-ordered, so dispatch visits tabs in the order they were first started.
         */
        private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
        private final Map<String, Integer> states = new LinkedHashMap<>();
        private Activity parent;
        private String currentId;
        /**
         * The last state the host dispatched; a tab started or reselected is brought to it, so
         * while the host is only CREATED a new tab is only created.
         */
        private int state = CREATED;

        @Implementation
        protected void __constructor__(Activity parent, boolean singleMode) {
            this.parent = parent;
        }

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // Each id is built once; a later startActivity with the same id reuses that child and
            // ignores the new Intent.
            if (!children.containsKey(id)) {
                ActivityController<? extends Activity> child = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
                // Setting mParent makes the child report the tab activity as its parent.
                ReflectionHelpers.setField(Activity.class, child.get(), "mParent", parent);
                children.put(id, child);
                states.put(id, CREATED);
            }
            // Leaving a tab pauses it, so at most one child is resumed at a time.
            if (currentId != null && !currentId.equals(id)) {
                moveTo(currentId, PAUSED);
            }
            currentId = id;
            moveTo(id, state);
            return children.get(id).get().getWindow();
        }

        private void moveTo(String id, int target) {
            ActivityController<? extends Activity> child = children.get(id);
            int now = states.get(id);
            // From CREATED the child is started and post-created first, from STOPPED it is
            // restarted, and from PAUSED it is resumed directly; a destroyed child is never
            // revived.
            if (target == RESUMED && now != RESUMED && now != DESTROYED) {
                (now == CREATED ? child.start().postCreate(null) : now == STOPPED ? child.restart() : child).resume();
            } else if (target == PAUSED && now == RESUMED) {
                child.pause();
            } else if (target == STOPPED && (now == RESUMED || now == PAUSED)) {
                (now == RESUMED ? child.pause() : child).stop();
            } else if (target == DESTROYED && now != DESTROYED) {
                child.destroy();
            } else {
                // Any other pair is no transition and keeps the recorded state; for example,
                // stopping a child still CREATED does nothing, so it later goes straight to
                // destroy.
                return;
            }
            states.put(id, target);
        }

        private void dispatch(int target) {
            state = target;
            for (String id : children.keySet()) {
                // Resume and pause reach only the shown tab; stop and destroy reach every child.
                if (target >= STOPPED || id.equals(currentId)) {
                    moveTo(id, target);
                }
            }
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return currentId == null ? null : children.get(currentId).get();
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected Activity getActivity(String id) {
            return children.containsKey(id) ? children.get(id).get() : null;
        }

        /**
         * Children are created in startActivity, so the host's create has nothing to pass on, and
         * no tab state is saved.
         */
        @Implementation
        protected void dispatchCreate(android.os.Bundle state) {
        }

        @Implementation
        protected android.os.Bundle saveInstanceState() {
            return null;
        }

        @Implementation
        protected void dispatchResume() {
            dispatch(RESUMED);
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            dispatch(PAUSED);
        }

        @Implementation
        protected void dispatchStop() {
            dispatch(STOPPED);
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            dispatch(DESTROYED);
        }
    }
}
