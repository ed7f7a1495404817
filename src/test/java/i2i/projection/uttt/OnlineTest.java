/*
 * Drives the online flow inside Robolectric: the app's SendData calls reach a local GameServer
 * over real HTTP, and pushes are faked by sending the RECEIVE broadcast and running
 * GcmIntentService by hand. Each test reads the server's request log to see what went out, and the
 * "uttt" preferences, started activities, dialogs, toasts and notifications to see what came in. A
 * server is started before and stopped after every test.
 */
package i2i.projection.uttt;

import static i2i.projection.uttt.Board.await;
import static i2i.projection.uttt.Board.idle;
import static i2i.projection.uttt.Board.mark;
import static i2i.projection.uttt.Board.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	GameServer server;
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The activities use this same "uttt" file, so tests can seed it before a screen starts and
	 * check it afterwards.
	 */
	final SharedPreferences prefs = app.getSharedPreferences("uttt", Context.MODE_PRIVATE);

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back from the server's address, so tests
		// never clash over 8080.
		server = new GameServer(0);
		SendData.server = "http://localhost:" + server.http.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.http.stop(0);
	}

	/** The next request that the server got. */
	String request() throws InterruptedException {
		// Waits because most SendData calls post from their own thread; gives null after ten
		// seconds with no request, which makes the test fail.
		return server.requests.poll(10, TimeUnit.SECONDS);
	}

	/** Delivers a push as GCM does: a RECEIVE broadcast, then GcmIntentService. */
	void push(String... extras) {
		Intent in = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// extras come as name, value pairs, as in push("type", "1", "message", "0011").
		for (int i = 0; i < extras.length; i += 2)
			in.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(in);
		idle();
		// Robolectric records a started service without creating it, so the test checks that the
		// receiver aimed at GcmIntentService, then builds the service and calls onHandleIntent
		// itself.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(GcmIntentService.class, service).create().get().onHandleIntent(service);
		// Runs what the service posted to the main thread, such as dialogs and view updates,
		// before the test asserts.
		idle();
	}

	@Test
	public void signUpRegistersTheUsernameAndOpensTheOpponentChoice() throws Exception {
		RegActivity activity = Robolectric.setupActivity(RegActivity.class);
		((EditText) activity.findViewById(R.id.username)).setText("ann");
		activity.findViewById(R.id.register).performClick();
		// The activity finishes in onPostExecute, so once it is finishing the preferences are
		// written too.
		await(activity::isFinishing);
		assertTrue(prefs.getBoolean("loggedIn", false));
		assertEquals("ann", prefs.getString("username", null));
		assertEquals("i2i.projection.uttt.SELECTOPPONENTACTIVITY", shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(request().startsWith("register {username=ann, gcm_id="));
		assertTrue(server.users.get("ann").length() > 0);
	}

	@Test
	public void opponentChoiceOpensRandomOrInvite() {
		SelectOpponent activity = Robolectric.setupActivity(SelectOpponent.class);
		activity.findViewById(R.id.random).performClick();
		assertEquals("i2i.projection.uttt.CONNECTACTIVITY", shadowOf(activity).getNextStartedActivity().getAction());
		activity.findViewById(R.id.inviteopp).performClick();
		assertEquals("i2i.projection.uttt.INVITEUSERACTIVITY", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void randomOpponentFoundByATypeZeroPush() throws Exception {
		prefs.edit().putString("username", "ann").commit();
		push("type", "0", "name", "bob", "opponent", "bob-id", "player", "2");
		// Index 0 is the RECEIVE broadcast that push itself sent; index 1 is the one
		// GcmIntentService sent on to the connect screen.
		Intent found = shadowOf(app).getBroadcastIntents().get(1);
		assertEquals("i2i.projection.uttt.CONNECTACTIVITY", found.getAction());

		ActivityController<ConnectActivity> screen = Robolectric.buildActivity(ConnectActivity.class).setup();
		ConnectActivity activity = screen.get();
		assertEquals("ann", ((TextView) activity.findViewById(R.id.playerusername)).getText().toString());
		// ConnectActivity asks the server for a random opponent as it starts, under the stored
		// username.
		assertEquals("connectrequest {username=ann}", request());
		// Android hands a receiver that an activity registered the activity itself.
		activity.receiver.onReceive(activity, found);
		idle();
		// The receiver copies the push's name, opponent and player extras into the preferences:
		// "bob", "bob-id" and "2".
		assertEquals("bob", prefs.getString("opponent_name", null));
		assertEquals("bob-id", prefs.getString("opponent_gcm_id", null));
		assertEquals("2", prefs.getString("player_no", null));
		assertEquals("i2i.projection.uttt.ONLACTIVITY", shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
		// Pausing the connect screen sends bye with the username.
		screen.pause();
		assertEquals("bye {username=ann}", request());
	}

	ActivityController<OnlActivity> onlineGame() {
		// The game screen reads who plays and against whom from these keys as it starts, so they
		// go in first.
		prefs.edit().putString("player_no", "1").putString("opponent_gcm_id", "bob-id")
				.putString("opponent_name", "bob").commit();
		return Robolectric.buildActivity(OnlActivity.class).setup();
	}

	@Test
	public void movesGoOutAndComeInByPush() throws Exception {
		OnlActivity activity = onlineGame().get();
		assertEquals("You vs bob", activity.getTitle().toString());
		OnlGameView view = (OnlGameView) Board.view(activity);
		assertTrue(tap(view, "0011"));
		// The tapped move goes to the opponent's registration id as its four digits, and the turn
		// passes to player 2.
		assertEquals("sendmove {message=0011, opponent=bob-id}", request());
		assertEquals(2, view.current_player_no);

		// A type 1 push carries the opponent's move; "1100" puts a 2 in board (1,0), cell (0,0)
		// and hands the turn back.
		push("type", "1", "message", "1100");
		assertEquals(2, mark(view, "1100"));
		assertEquals(1, view.current_player_no);
		assertEquals(0, view.redirectx);

		// Messages that are too short, hold a non-digit or hold an index of 3 must all be dropped:
		// the turn stays with player 1 and cell "0000" stays empty.
		for (String cords : new String[] {"119", "11a0", "3000"})
			push("type", "1", "message", cords);
		assertEquals(1, view.current_player_no);
		assertEquals(0, mark(view, "0000"));

		// A type 3 push says the opponent ran out of time, and the game ends in this player's
		// favour.
		push("type", "3");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Opponent has timed out! You win!",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void runningOutOfTimeOrLeavingCancelsTheConnection() throws Exception {
		ActivityController<OnlActivity> game = onlineGame();
		// Sixteen seconds without a move from player 1 cancel the connection and show a dialog;
		// pausing the game afterwards sends a second cancelconnection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("cancelconnection {opponent=bob-id}", request());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		game.pause();
		assertEquals("cancelconnection {opponent=bob-id}", request());
	}

	@Test
	public void invitingAFriendWaitsForTheAcceptPush() throws Exception {
		prefs.edit().putString("username", "ann").commit();
		// Seeded directly, as if cat had registered, so the invite gets "cat-id" back.
		server.users.put("cat", "cat-id");
		InviteUserActivity activity = Robolectric.setupActivity(InviteUserActivity.class);
		EditText friend = (EditText) activity.findViewById(R.id.friendname);
		friend.setText("nobody");
		activity.findViewById(R.id.invite).performClick();
		// The toast appears only after the background call returns, so the test waits for it.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No such user", ShadowToast.getTextOfLatestToast());
		assertEquals("invite {username=ann, friend=nobody}", request());
		assertFalse(activity.isFinishing());
		assertFalse(prefs.contains("opponent_gcm_id"));

		friend.setText("cat");
		activity.findViewById(R.id.invite).performClick();
		await(activity::isFinishing);
		assertEquals("cat-id", prefs.getString("opponent_gcm_id", null));
		assertEquals("cat", prefs.getString("opponent_name", null));
		assertEquals("1", prefs.getString("player_no", null));
		assertEquals("i2i.projection.uttt.WAITFORFRIENDACTIVITY", shadowOf(activity).getNextStartedActivity().getAction());

		WaitForFriendActivity waiting = Robolectric.setupActivity(WaitForFriendActivity.class);
		// A type 5 push reaches the waiting screen's receiver, which opens the game and finishes.
		push("type", "5");
		assertEquals("i2i.projection.uttt.ONLACTIVITY", shadowOf(waiting).getNextStartedActivity().getAction());
		assertTrue(waiting.isFinishing());
	}

	@Test
	public void beingInvitedPostsANotificationThatAcceptsTheGame() throws Exception {
		// A type 2 push is an invitation: message holds the host's registration id and hostname
		// the host's name, stored as opponent with this device as player 2.
		push("type", "2", "message", "dan-id", "hostname", "dan");
		assertEquals("2", prefs.getString("player_no", null));
		assertEquals("dan-id", prefs.getString("opponent_gcm_id", null));
		assertEquals("dan", prefs.getString("opponent_name", null));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification invite = shadowOf(notifications).getAllNotifications().get(0);
		// The content intent is kept so the test can open the game as a tap on the notification
		// would.
		Intent open = shadowOf(invite.contentIntent).getSavedIntent();

		// A type 4 push removes the invitation notification.
		push("type", "4");
		assertEquals(0, shadowOf(notifications).size());

		// Opening the game from the notification's intent accepts the invitation with the host's
		// id.
		Robolectric.buildActivity(OnlActivity.class, open).setup();
		assertEquals("acceptrequest {opponent=dan-id}", request());
	}
}
