package com.cybezo.collab;

/**
 * Background request that takes another collaborator (collab_id) out of the folder, as leaving
 * does, then shows the removal notice on the owning activity.
 */
class CollaberDetailActivity$RemoveCollaberTask extends CollaberDetailActivity$ExitCollaberFolderTask {
    CollaberDetailActivity$RemoveCollaberTask(CollaberDetailActivity activity) {
        super(activity);
    }

    @Override
    protected void showConfirm() {
        activity.showRemoveConfirm(collaber);
    }
}
