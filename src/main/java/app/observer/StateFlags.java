/*
 * Holds two shared static observable Boolean flags, initFlag and readyFlag.
 */
package app.observer;

import app.reactive.ObservableValue;

public class StateFlags {
    public static ObservableValue<Boolean> initFlag = new ObservableValue<>();

    public static ObservableValue<Boolean> readyFlag = new ObservableValue<>();

}
