/*
 * Sends and registers broadcasts through the application context held in CtGlobalDataCenter, so
 * that context must be set before any call. Local receivers are remembered in a map keyed by
 * owner. Registering adds the receiver to its owner's list and to LocalBroadcastManager;
 * unRegisterReceiver removes the owner's whole list and unregisters each entry. Global receivers
 * are not recorded in the map, so unRegisterReceiver never removes them.
 */
package com.uc108.mobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local broadcasts stay in this process (support LocalBroadcastManager) and are registered under
 * an owner, so unRegisterReceiver(owner) drops all of them at once. Global receivers are registered
 * on the application context and reach other processes too.
 */
public class BroadcastManager {
    private static final BroadcastManager instance = new BroadcastManager();
    /**
     * Maps each owner to its receivers in registration order, guarded by this instance's lock.
     * Owners are matched with equals and hashCode.
     */
    private final Map<Object, List<BroadcastReceiver>> localReceivers = new HashMap<>();

    public static BroadcastManager getInstance() {
        return instance;
    }

    private LocalBroadcastManager local() {
        // Looked up on every call instead of being cached.
        return LocalBroadcastManager.getInstance(CtGlobalDataCenter.applicationContext);
    }

    public void sendLocalBroadcast(Intent intent) {
        local().sendBroadcast(intent);
    }

    public synchronized void registerLocalReceiver(Object owner, BroadcastReceiver receiver, IntentFilter filter) {
        List<BroadcastReceiver> receivers = localReceivers.get(owner);
        if (receivers == null) {
            receivers = new ArrayList<>();
            localReceivers.put(owner, receivers);
        }
        // A receiver added twice is listed twice and is unregistered once per listing.
        receivers.add(receiver);
        local().registerReceiver(receiver, filter);
    }

    public void registerGlobalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context context = CtGlobalDataCenter.applicationContext;
        // From Android 13 a receiver must say whether other apps may reach it; the game
        // process and the system send these, so they are exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Drops every local receiver registered with this owner.
     */
    public synchronized void unRegisterReceiver(Object owner) {
        // Removing the list first means an owner with nothing registered does nothing.
        List<BroadcastReceiver> receivers = localReceivers.remove(owner);
        if (receivers != null) {
            for (BroadcastReceiver receiver : receivers) {
                local().unregisterReceiver(receiver);
            }
        }
    }
}
