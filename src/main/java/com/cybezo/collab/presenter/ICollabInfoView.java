package com.cybezo.collab.presenter;

import com.cybezo.model.DataTypes;

/**
 * The page of a collab folder reached by a link: shows the folder, and is told once it is joined.
 */
public interface ICollabInfoView {
    void showFolderItem(DataTypes.CollabFolderItemBundle bundle);

    void onFolderAccepted(DataTypes.CollabFolderItemBundle bundle);
}
