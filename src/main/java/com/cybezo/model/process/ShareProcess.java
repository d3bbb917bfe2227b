package com.cybezo.model.process;

import com.cybezo.model.DataTypes;

/**
 * A share link with its process data.
 */
public class ShareProcess extends Process {
    private static final long serialVersionUID = 1L;

    public DataTypes.SharedLink share_link;
}
