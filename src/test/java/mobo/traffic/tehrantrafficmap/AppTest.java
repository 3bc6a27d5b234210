/*
 * Robolectric tests drive the app through launch(), which sets ANDROID_ID, builds MainActivity and
 * creates and starts PushService. Before each test, noFeed points the traffic feed at a closed
 * port, so the request fails unless a test serves its own data. idleUntil pumps the main looper
 * while background work finishes. The tests cover the menu, the back-press rating dialog, feed
 * drawing, feed failure, UTM conversion and push notifications.
 */
package mobo.traffic.tehrantrafficmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobo.pushnotif.PushService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	static MainActivity launch() {
		// The push test publishes to topic device1, which matches this value.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric only records startService calls from the activity, so the service is built
		// and started here directly.
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		return activity;
	}

	static List<Notification> notifications() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		// Each pass runs the queued main-looper tasks, then sleeps 50 ms so background threads can
		// post; on timeout it returns quietly and leaves failure to the assertions.
		for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
	}

	// The start; the default test run skips it.
	@RunWith(RobolectricTestRunner.class)
	public static class RunApp {
		/**
		 * The condition never holds, so this runs the app for the full 60 s, then prints the
		 * latest toast and each notification's text.
		 */
		@Test
		public void run() throws InterruptedException {
			launch();
			idleUntil(() -> false, 60000);
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			for (Notification n : notifications())
				System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	@Before
	public void noFeed() {
		// Port 1 refuses connections, so the feed request fails unless a test sets its own URL
		// afterwards.
		System.setProperty("traffic.url", "http://127.0.0.1:1");
	}

	private static MapFragment map(MainActivity activity) {
		return (MapFragment) activity.getFragmentManager().findFragmentById(R.id.mainLayout);
	}

	@Test
	public void launchStartsPushAndShowsMap() {
		MainActivity activity = launch();
		// peekNextStartedService reads the intent sent by actionStart without consuming it.
		assertEquals(PushService.class.getName(), shadowOf(activity.getApplication()).peekNextStartedService().getComponent().getClassName());
		assertNotNull(map(activity));
	}

	@Test
	public void optionsMenu() {
		var activity = shadowOf(launch());
		activity.clickMenuItem(R.id.action_refrence);
		assertEquals("منابع داده های ترافیکی سایت map.tehran می باشد", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.clickMenuItem(R.id.action_settings));
		activity.clickMenuItem(R.id.action_share);
		Intent share = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("cafebazaar.ir/app/mobo.traffic.tehrantrafficmap/?l=fa"));
	}

	private static void answerRating(MainActivity activity, int button) {
		// The back press raises the rating dialog; idling the looper after the click lets the
		// button's handler run.
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backPressAsksForRatingUntilTheStoreIsOpened() {
		MainActivity declined = launch(), rated = launch();
		answerRating(declined, AlertDialog.BUTTON_NEGATIVE);
		// With checking on, an intent that no activity resolves fails, so the first positive
		// answer finds no store app.
		shadowOf(rated.getApplication()).checkActivities(true);
		answerRating(rated, AlertDialog.BUTTON_POSITIVE); // no store app: the prompt stays
		// With checking off, the store intent is recorded as started, so the second positive
		// answer succeeds.
		shadowOf(rated.getApplication()).checkActivities(false);
		answerRating(rated, AlertDialog.BUTTON_POSITIVE);
		assertTrue(declined.isFinishing());
		assertFalse(rated.isFinishing());
		Intent store = shadowOf(rated).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT + " bazaar://details?id=mobo.traffic.tehrantrafficmap", store.getAction() + " " + store.getDataString());
		assertFalse(rated.getSharedPreferences("mobo.tarffic", Context.MODE_PRIVATE).getBoolean("NAZARdadeTraffic", true));
		rated.onBackPressed();
		assertTrue(rated.isFinishing());
	}

	@Test
	public void feedDrawsCongestedSegmentsInTheirColours() throws Exception {
		// There are four rows, but only two polylines are expected, yellow then red; the first
		// row's first UTM point should become 35.754389, 52.360097.
		byte[] body = """
				{"result":[["1","0","3","MULTILINESTRING((622965 3957560, 622950 3957539))"],["2","0","4","1 2"],["3","0","2",""],["4","0","34","1 2"]]}""".getBytes();
		// Port 0 lets the system pick a free port, which is read back through getAddress().
		HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feed.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		feed.start();
		System.setProperty("traffic.url", "http://127.0.0.1:" + feed.getAddress().getPort());
		// The stub map returns its live list, so polylines drawn later still appear in lines.
		var lines = map(launch()).getMap().getPolylines();
		idleUntil(() -> !lines.isEmpty(), 10000);
		assertEquals(2, lines.size());
		assertEquals(0xFFFFFF00, lines.get(0).getColor());
		assertEquals(0xFFFF0000, lines.get(1).getColor());
		assertEquals(35.754389, lines.get(0).getPoints().get(0).latitude, 1e-5);
		assertEquals(52.360097, lines.get(0).getPoints().get(0).longitude, 1e-5);
	}

	@Test
	public void feedFailureShowsToastAndDrawsNothing() throws Exception {
		var lines = map(launch()).getMap().getPolylines();
		idleUntil(() -> ShadowToast.shownToastCount() > 0, 10000);
		assertEquals("خطا در برقراری ارتباط با اینترنت", ShadowToast.getTextOfLatestToast());
		assertTrue(lines.isEmpty());
	}

	@Test
	public void utmConvertsInSouthernBands() {
		// Band H lies south of the equator, which exercises the false-northing branch.
		assertArrayEquals(new double[] {-33.858664, 151.214023}, new CoordinateConversion().utm2LatLon("56 H 334786 6252080"), 1e-5);
	}

	@Test
	public void pushMessageIsPostedAsNotification() throws Exception {
		assertTrue(launch().getSharedPreferences("DemoPushService", Context.MODE_PRIVATE).getBoolean("isStarted", false));
		// Publishing needs mosquitto_pub on the path and a broker on localhost:1883. The message
		// is resent every 100 ms, up to 100 times, because the service subscribes on a background
		// thread and may not be ready yet.
		for (int i = 0; i < 100 && notifications().isEmpty(); i++, Thread.sleep(100))
			new ProcessBuilder("mosquitto_pub", "-t", "device1", "-m", "heavy traffic").start().waitFor();
		assertEquals("heavy traffic", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
