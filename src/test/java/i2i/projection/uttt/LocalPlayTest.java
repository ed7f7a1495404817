/*
 * Plays on the local game views through taps, as a user would: the two-player board, and the
 * computer opponent, whose reply is awaited because it comes from background work. The tests read
 * marks, turns and decided boards straight from the views' fields.
 */
package i2i.projection.uttt;

import static i2i.projection.uttt.Board.await;
import static i2i.projection.uttt.Board.mark;
import static i2i.projection.uttt.Board.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class LocalPlayTest {

	@Test
	public void twoPlayersPlayUntilOneWinsThreeBoardsInALine() throws Exception {
		GameView view = (GameView) Board.view(Robolectric.setupActivity(TpActivity.class));
		assertTrue(tap(view, "0010"));
		assertEquals(1, mark(view, "0010"));
		assertFalse("player 2 was sent to board (1,0)", tap(view, "2200"));
		assertEquals(2, view.player_no);
		// Player 1 wins board (0,0) by column 0 at "0000", (0,1) by column 0 at "0100" and (0,2)
		// by the anti-diagonal at "0220", a line across the top of the big board. A player sent to
		// a decided board, as after "0000", "0100" and "0200", may play anywhere, which is why
		// "2201", "2202" and "0220" are legal.
		String[] moves = {"1000", "0020", "2000", "0000", "2201", "0110", "1001", "0120", "2001", "0100",
				"2202", "0211", "1102", "0202", "0200", "0220"};
		for (String move : moves) {
			assertTrue(move, tap(view, move));
			if (move.equals("0000"))
				assertEquals("board (0,0) won by player 1", 1, view.Vict[0][0]);
		}
		assertEquals(1, view.gamewonflag);
		// Player 1 made the winning move and the turn did not pass; after the win, the tap on
		// "1111" must be refused.
		assertEquals(1, view.player_no);
		assertFalse(tap(view, "1111"));
	}

	@Test
	public void computerAnswersInTheBoardItWasSentTo() throws Exception {
		AiGameView view = (AiGameView) Board.view(Robolectric.setupActivity(AiActivity.class));
		assertTrue(tap(view, "0012"));
		// The computer's turn is over when current_player_no is 1 again.
		await(() -> view.current_player_no == 1);
		int marks = 0;
		// Cell (1,2) of board (0,0) sends the computer to board (1,2), so exactly one of its nine
		// cells must hold a 2.
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				if (mark(view, "12" + r + c) == 2)
					marks++;
		assertEquals(1, marks);
		assertEquals(1, view.flag);
	}

	@Test
	public void computerAnswersInAnOpenBoardOnFreeChoice() throws Exception {
		AiGameView view = (AiGameView) Board.view(Robolectric.setupActivity(AiActivity.class));
		// Marking board (1,1) as won makes "0011", which sends the computer there, a free choice.
		view.Vict[1][1] = 1;
		assertTrue(tap(view, "0011"));
		await(() -> view.current_player_no == 1);
		int marks = 0;
		for (int i = 0; i < 81; i++) {
			// i runs over every cell: i = 44 gives "1" + "2" + "1" + "2", board (1,2), cell (1,2).
			String cell = "" + i / 27 + i / 3 % 3 + i / 9 % 3 + i % 3;
			if (mark(view, cell) == 2) {
				marks++;
				assertNotEquals("board (1,1) is decided", "11", cell.substring(0, 2));
			}
		}
		assertEquals(1, marks);
	}

	@Test
	public void moveClockEndsInADialog() {
		Board.view(Robolectric.setupActivity(AiActivity.class));
		// Thirty-one seconds of looper time with no move must be past the move clock, which ends
		// the game with a dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("You have been disconnected",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}
}
