package com.cybezo.network.helper;

/**
 * The listener of a media request by size.
 */
class PreviewMediaHelper$1 extends PreviewMediaHelper$MyRepretationStateListener {
    final PreviewMediaHelper helper;

    PreviewMediaHelper$1(PreviewMediaHelper helper) {
        this.helper = helper;
    }
}
