package com.cybezo.filepicker;

/**
 * What the file picker lets the user pick.
 */
public enum FilePicker$Mode {
    file, folder
}
