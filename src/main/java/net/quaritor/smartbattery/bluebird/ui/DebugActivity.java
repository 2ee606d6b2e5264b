/*
 * Fills a list view, once at creation, with the keys from the connection service's static
 * consumers map, as a debugging screen.
 */
package net.quaritor.smartbattery.bluebird.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.quaritor.smartbattery.bluebird.R;
import net.quaritor.xtsocket.ipc.services.ConnectionService;

public final class DebugActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, which would otherwise find no list; the keys
        // below are copied into a new list once, so later changes to the map are not shown.
        setContentView(R.layout.activity_connections);
        // Shows the keys of the connections currently held by the connection service
        ((ListView) findViewById(R.id.connections)).setAdapter(new ArrayAdapter<>(this, R.layout.list_view, R.id.textView, new ArrayList<>(ConnectionService.consumers.keySet())));
    }
}
