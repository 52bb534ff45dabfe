/*
 * Keeps named DataListener subscribers in one shared map and calls each with a changed PrefsCache;
 * call order follows HashMap iteration, not registration order.
 */
package com.nordetra.android.wlandialer.util;

import android.util.Log;

import com.nordetra.android.wlandialer.data.PrefsCache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ListenerRegistry {
    private static ListenerRegistry instance = null;
    private Map<String, DataListener> listeners = new HashMap<String, DataListener>();

    private ListenerRegistry(){
    }

    public static ListenerRegistry getInstance(){
        if(instance == null){
            instance = new ListenerRegistry();
        }
        return instance;
    }

    public void notifyListeners(PrefsCache store){
        Collection<DataListener> dl = listeners.values();
        for(DataListener l : dl){
            l.onDataChanged(store);
        }
    }

    public void removeListener(String key){
        listeners.remove(key);
    }

    public void addListener(String key, DataListener listener){
        // A null listener or an already used key is refused and logged, and the earlier listener
        // is kept; remove the key first to replace it.
        if(listener != null && !listeners.containsKey(key))
            listeners.put(key, listener);
        else {
            Log.e("TAG","add failed,please try again!");
        }
    }
}
