package net.quaritor.smartbattery.bluebird.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import net.quaritor.smartbattery.bluebird.interfaces.MainView

class XtsConnectionReceiver(private val mainView: MainView) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action ?: null == "soti.xtsocket.ipc.conn.CONNECTED") {
            mainView.onConnected()
        } else if (intent?.action ?: null == "soti.xtsocket.ipc.conn.DISCONNECTED") {
            mainView.onDisconnected()
        }
    }
}
