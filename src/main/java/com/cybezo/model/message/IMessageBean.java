package com.cybezo.model.message;

/**
 * A message entry that message lists show and update.
 */
public interface IMessageBean {
}
