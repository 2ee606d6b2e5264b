/*
 * Serves as the app and as the socket's feature provider, where each feature is one battery value.
 * onCreate sets the shared instance, advertises every feature in batteryValues to FeatureDirectory
 * under the schema version, and restarts stored subscriptions. poll reads a feature from the
 * current sticky battery intent. startEvent and stopEvent keep a set of running event names, and a
 * battery-changed receiver stays registered only while that set is not empty. Each battery
 * broadcast pushes the value of every running name through Event. init keeps one InitInfo row per
 * consumer uniqueId.
 */
package net.quaritor.smartbattery.bluebird

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.util.concurrent.CopyOnWriteArraySet
import net.quaritor.smartbattery.bluebird.collectors.BatteryCollector
import net.quaritor.smartbattery.bluebird.database.BluebirdDatabase
import net.quaritor.smartbattery.bluebird.database.entities.InitInfo
import net.quaritor.smartbattery.bluebird.interfaces.IBatteryData
import net.quaritor.smartbattery.bluebird.utils.Log
import net.quaritor.xtsocket.ipc.controllers.Event
import net.quaritor.xtsocket.transform.enums.FeatureType.EVENT
import net.quaritor.xtsocket.transform.enums.FeatureType.POLL
import net.quaritor.xtsocket.transform.enums.ReturnType.INTEGER
import net.quaritor.xtsocket.transform.enums.ReturnType.STRING
import net.quaritor.xtsocket.transform.feature.FeatureDirectory
import net.quaritor.xtsocket.transform.interfaces.IFeature
import net.quaritor.xtsocket.transform.interfaces.IType
import net.quaritor.xtsocket.transform.models.Feature
import org.json.JSONObject

/** The app, and the socket's provider: its features are the battery's values. */
class BluebirdApplication : Application(), IFeature {

    /** Each feature, and how its value is read; the values that change with the battery are events. */
    private val batteryValues: Map<Feature, (IBatteryData) -> Any> = linkedMapOf(
        Feature("mfdDate", POLL, STRING) to IBatteryData::mfdDate,
        Feature("serialNo", POLL, STRING) to IBatteryData::serialNo,
        Feature("partNo", POLL, STRING) to IBatteryData::partNo,
        Feature("firstUsedDate", POLL, STRING) to IBatteryData::firstUsedDate,
        Feature("ratedCapacity", POLL, INTEGER) to IBatteryData::ratedCapacity,
        Feature("healthPercentage", EVENT, INTEGER) to IBatteryData::healthPercentage,
        Feature("cycleCount", EVENT, INTEGER) to IBatteryData::cycleCount,
        Feature("currentCapacity", EVENT, INTEGER) to IBatteryData::currentCapacity,
        Feature("currentCharge", EVENT, INTEGER) to IBatteryData::currentCharge,
        Feature("timeToEmpty", EVENT, INTEGER) to IBatteryData::timeToEmptyRaw,
        Feature("timeToFull", EVENT, INTEGER) to IBatteryData::timeToFullRaw,
        Feature("decomStatus", EVENT, INTEGER) to IBatteryData::decomStat,
        Feature("baseCumulativeCharge", EVENT, INTEGER) to IBatteryData::baseCumulativeCharge,
        Feature("backupVoltage", EVENT, INTEGER) to IBatteryData::backupVoltage
    )

    /**
     * Holds the names of running events; CopyOnWriteArraySet lets the receiver iterate while
     * startEvent and stopEvent change the set from other threads.
     */
    private val runningEvents = CopyOnWriteArraySet<String>()

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reads from the broadcast's own intent, so every running event in one broadcast sees
            // the same snapshot.
            val battery = BatteryCollector(intent)
            runningEvents.forEach { name -> Event().onEventData(name) { valueOf(name, battery) } }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, because BatteryCollector's default intent and Log read instance; reading it
        // before onCreate throws UninitializedPropertyAccessException.
        instance = this
        FeatureDirectory.Builder(this)
            .version(SCHEMA_VERSION)
            .advertiseDataList(batteryValues.keys.toList())
            .build(this)
        FeatureDirectory().restartSubscribedFeatures(this, this)
    }

    /**
     * The lambda handed to IType builds a fresh BatteryCollector, so the value comes from the
     * sticky intent when the lambda runs.
     */
    override fun poll(feature: String) = IType { valueOf(feature, BatteryCollector()) }

    @Synchronized
    override fun startEvent(feature: String) {
        Log.d("startEvent: $feature")
        // Registers only on the change from empty to one name, and add returns false for a
        // duplicate. Example: starting currentCharge registers the receiver, then starting
        // cycleCount makes the size 2 and registers nothing. @Synchronized keeps each check and
        // registration atomic.
        if (runningEvents.add(feature) && runningEvents.size == 1)
            registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    @Synchronized
    override fun stopEvent(feature: String) {
        Log.d("stopEvent: $feature")
        // Unregisters only when the last running name leaves; stopping a name that isn't running
        // changes nothing.
        if (runningEvents.remove(feature) && runningEvents.isEmpty())
            unregisterReceiver(batteryReceiver)
    }

    /** Keeps the consumer's parameters as its InitInfo row. */
    override fun init(uniqueId: String, parameters: JSONObject) {
        val dao = BluebirdDatabase.getInstance(this).initInfoDAO()
        // Works as an upsert keyed by uniqueId. A new row gets id 0 so Room generates its key, and
        // an existing row keeps its id so @Update matches it.
        val stored = dao.get(uniqueId)
        if (stored == null)
            dao.insert(InitInfo(0, uniqueId, parameters.toString()))
        else
            dao.update(InitInfo(stored.id, uniqueId, parameters.toString()))
    }

    /**
     * Searches by name; a name missing from batteryValues throws NoSuchElementException.
     */
    private fun valueOf(name: String, battery: IBatteryData): Any =
        batteryValues.entries.first { it.key.name == name }.value(battery)

    companion object {
        private const val SCHEMA_VERSION = 1

        lateinit var instance: BluebirdApplication
            private set
    }
}
