/*
 * Forwards XTSocket connection broadcasts to the given MainView, calling onConnected or
 * onDisconnected according to the intent action.
 */
package net.quaritor.smartbattery.bluebird.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import net.quaritor.smartbattery.bluebird.interfaces.MainView
import net.quaritor.xtsocket.ipc.controllers.XTSocket

class XtsConnectionReceiver(private val mainView: MainView) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or any other action is ignored.
        if (intent?.action == XTSocket.XTS_CONNECTED) {
            mainView.onConnected()
        } else if (intent?.action == XTSocket.XTS_DISCONNECTED) {
            mainView.onDisconnected()
        }
    }
}
