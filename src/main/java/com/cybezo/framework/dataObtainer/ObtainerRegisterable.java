package com.cybezo.framework.dataObtainer;

/**
 * An obtainer whose loading runs in the background and whose last result can be asked for.
 */
public interface ObtainerRegisterable {
    Object loadInBackground();

    Object getResult();
}
