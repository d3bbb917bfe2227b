package com.cybezo.copymove;

import com.cybezo.folderselect.SpaceLocation;

/**
 * What a copy or move did: the items (typed ids) and where they went.
 */
public class SelectContent {
    public final boolean isMove;
    public final SpaceLocation location;
    public final String[] itemTypeIds;

    SelectContent(boolean isMove, SpaceLocation location, String[] itemTypeIds) {
        this.isMove = isMove;
        this.location = location;
        this.itemTypeIds = itemTypeIds;
    }

    public static class DefaultSelectContentFactory {
        public SelectContent create(boolean isMove, SpaceLocation location, String[] itemTypeIds) {
            return new SelectContent(isMove, location, itemTypeIds);
        }
    }
}
