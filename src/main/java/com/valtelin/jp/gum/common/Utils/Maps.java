/*
 * Creates an empty ConcurrentHashMap whose type arguments are inferred from the caller's variable.
 */
package com.valtelin.jp.gum.common.Utils;

import java.util.concurrent.ConcurrentHashMap;

public class Maps {

    /**
     * Listener maps: listeners add or remove themselves while the map is being iterated.
     */
    public static <K, V> ConcurrentHashMap<K, V> newEmptyConcurrentHashMap() {
        return new ConcurrentHashMap<K, V>();
    }
}
