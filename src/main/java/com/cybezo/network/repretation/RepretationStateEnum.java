package com.cybezo.network.repretation;

/**
 * Steps of a representation request.
 */
public enum RepretationStateEnum {
    requesting, success, failed, cancelled
}
