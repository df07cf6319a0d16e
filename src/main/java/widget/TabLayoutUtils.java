/*
 * Switches a TabLayout to scrollable mode above four tabs and to fixed mode at four or fewer,
 * always with fill gravity. A null layout is ignored.
 */
package widget;

import com.google.android.material.tabs.TabLayout;

/**
 * Fits a tab bar to its tabs after they changed: fixed tabs filling the width when at most four,
 * scrollable tabs beyond that.
 */
public class TabLayoutUtils {

    public static void refresh(TabLayout tabLayout) {
        if (tabLayout == null) return;
        tabLayout.setTabMode(tabLayout.getTabCount() > 4 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }
}
