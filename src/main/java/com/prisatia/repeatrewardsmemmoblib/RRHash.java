package com.prisatia.repeatrewardsmemmoblib;

import java.util.HashMap;

/**
 * Callers can chain calls on get without null checks for absent keys.
 */
public class RRHash<K,V> extends HashMap<K,V>
{
    // missing keys yield an empty string instead of null
    @Override
    public V get(Object key){
        if (this.containsKey(key)) return super.get(key);
        else{
            // Cast is unchecked: for a map whose value type is not String, the caller gets a
            // ClassCastException at the point of use.
            return (V) "";
        }
    }
}
