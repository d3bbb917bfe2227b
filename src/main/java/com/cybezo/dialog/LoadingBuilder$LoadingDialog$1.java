package com.cybezo.dialog;

/**
 * Auto-dismiss of the loading dialog after the builder's duration.
 */
final class LoadingBuilder$LoadingDialog$1 implements Runnable {
    final LoadingBuilder$LoadingDialog dialog;

    LoadingBuilder$LoadingDialog$1(LoadingBuilder$LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismissRunnable = null;
        dialog.dismiss();
    }
}
