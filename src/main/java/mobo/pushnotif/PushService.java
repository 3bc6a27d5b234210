/*
 * Runs a started-only service that receives MQTT push messages and shows each one as a system
 * notification. onCreate registers the "push" notification channel, reads deviceID from the
 * DemoPushService preferences, sets isStarted and then starts a background thread. That thread
 * connects to the broker and subscribes to a topic named after the device ID. Each message that
 * arrives becomes a new notification whose text is the payload.
 */
package mobo.pushnotif;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import mobo.traffic.tehrantrafficmap.R;

public class PushService extends Service {

	/**
	 * Notification ID counter: the callback increments it before use, so the first message gets ID
	 * 1 and the next gets 2, and each message adds a notification instead of replacing the last.
	 */
	private int posted;

	public static void actionStart(Context ctx) {
		ctx.startService(new Intent(ctx, PushService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String name = getString(R.string.app_name);
		NotificationManager manager = getSystemService(NotificationManager.class);
		// The channel id "push" must match the one given to Notification.Builder in the subscribe
		// callback.
		manager.createNotificationChannel(new NotificationChannel("push", name, NotificationManager.IMPORTANCE_DEFAULT));
		SharedPreferences prefs = getSharedPreferences("DemoPushService", Context.MODE_PRIVATE);
		String deviceID = prefs.getString("deviceID", null);
		// commit() writes synchronously, so the flag can be read as soon as onCreate returns.
		prefs.edit().putBoolean("isStarted", true).commit();
		new Thread(() -> { // Android forbids network on the main thread.
			try {
				// The broker address comes from the push.broker system property and defaults to
				// localhost:1883; the device ID doubles as the MQTT client ID.
				MqttClient client = new MqttClient(System.getProperty("push.broker", "tcp://localhost:1883"), deviceID, new MemoryPersistence());
				client.connect();
				// The callback runs on the MQTT client's thread and decodes the payload as UTF-8
				// for the notification text.
				client.subscribe(deviceID, (topic, message) -> manager.notify(++posted, new Notification.Builder(this, "push")
						.setContentTitle(name).setContentText(new String(message.getPayload(), "UTF-8"))
						.setSmallIcon(android.R.drawable.stat_notify_chat).build()));
			} catch (MqttException e) {
				// A failed connect or subscribe is only logged; the thread then ends with no
				// retry, so no notifications arrive.
				Log.e("PushService", "no push broker", e);
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is reached only through
		// startService.
		return null;
	}
}
