package net.quaritor.smartbattery.bluebird.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import e.BaseActivity;

import f4.ListUtils;

import net.quaritor.smartbattery.bluebird.R;
import net.quaritor.xtsocket.ipc.services.ConnectionService;

public final class DebugActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_connections);
        // Shows the keys of the connections currently held by the connection service
        ((ListView) findViewById(R.id.connections)).setAdapter(new ArrayAdapter(this, R.layout.list_view, R.id.textView, ListUtils.toList(ConnectionService.connections.keySet())));
    }
}
