/*
 * Loads a game from the given URL string.
 */
package com.evvanor.common.service.distribute;

public interface IWebGame {
    public void loadGame(String url);
}
