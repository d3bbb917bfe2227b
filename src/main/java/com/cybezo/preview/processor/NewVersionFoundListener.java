package com.cybezo.preview.processor;

/**
 * Told when the user chose to update a previewed file to its newer version.
 */
public interface NewVersionFoundListener {
    void onUpdateConfirmed();
}
