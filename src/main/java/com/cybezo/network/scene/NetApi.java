package com.cybezo.network.scene;

/**
 * Parent of the restful request builders (UserApi, FileFolderApi, ...), which only hold static
 * methods returning NetParams.
 */
public abstract class NetApi {
}
