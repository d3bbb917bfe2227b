/*
 * Stand-in for the moka MVVM library's ViewProtocol: marks the interface through which a view
 * controller reaches its view model (data keys and commands are that interface's member names).
 */
package com.moka.mvvm;

public interface ViewProtocol {
}
