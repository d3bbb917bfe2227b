package com.cybezo.dialog.bottomsliding;

import java.util.Collection;

/**
 * Told when a sliding menu's confirm item is tapped: the menu's entries and the tapped position.
 */
public class BottomSlidingBuilderAdapter {
    public void confirmClicked(Collection<AdapterItems> list, int which) {
    }
}
