package com.cybezo.preview.processor;

import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.xmut.R;

/**
 * Runs with the result of the background save to the photo album.
 */
class PreviewEventProcessor$2$1 implements Runnable {
    final PreviewEventProcessor$2 task;
    final Object result;

    PreviewEventProcessor$2$1(PreviewEventProcessor$2 previewEventProcessor$2, Object obj) {
        this.task = previewEventProcessor$2;
        this.result = obj;
    }

    @Override
    public void run() {
        // The result must be a Boolean. Any other object, or null, throws here.
        if (((Boolean) this.result).booleanValue()) {
            LoadingBuilder.builder().setMessage(this.task.processor.getString(R.string.image_save_to_photo_album_success)).setType(LoadingBuilder.Type.success).build().show(this.task.processor.getActivity().getSupportFragmentManager());
        } else {
            LoadingBuilder.builder().setMessage(this.task.processor.getString(R.string.image_save_to_photo_album_fail)).setType(LoadingBuilder.Type.fail).build().show(this.task.processor.getActivity().getSupportFragmentManager());
        }
    }
}
