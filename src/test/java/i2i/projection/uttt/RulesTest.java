/*
 * Checks the win rules and the computer's search directly: checkWon on small and big boards of all
 * three game views, the end of a game on a drawn last board, and two calls into the AI on states
 * the tests build. JUnit makes a new instance for each test, so the three views and their boards
 * start fresh every time.
 */
package i2i.projection.uttt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * The eight lines of a 3x3 grid as (row, column) cells: three rows, three columns, then both
	 * diagonals.
	 */
	private static final int[][][] LINES = {
			{{0, 0}, {0, 1}, {0, 2}}, {{1, 0}, {1, 1}, {1, 2}}, {{2, 0}, {2, 1}, {2, 2}},
			{{0, 0}, {1, 0}, {2, 0}}, {{0, 1}, {1, 1}, {2, 1}}, {{0, 2}, {1, 2}, {2, 2}},
			{{0, 0}, {1, 1}, {2, 2}}, {{0, 2}, {1, 1}, {2, 0}}};

	private final GameView tp = (GameView) Board.view(Robolectric.setupActivity(TpActivity.class));
	private final AiGameView ai = (AiGameView) Board.view(Robolectric.setupActivity(AiActivity.class));
	private final OnlGameView onl = online();

	/**
	 * OnlActivity needs a player number and an opponent id in the preferences before it starts.
	 */
	private static OnlGameView online() {
		RuntimeEnvironment.getApplication().getSharedPreferences("uttt", Context.MODE_PRIVATE).edit()
				.putString("player_no", "1").putString("opponent_gcm_id", "bob-id").commit();
		return (OnlGameView) Board.view(Robolectric.setupActivity(OnlActivity.class));
	}

	@Test
	public void checkWonFindsEveryLineThenOpenThenDraw() {
		// From these asserts, checkWon gives the owner's number for a full line, -1 for a board
		// that still has empty cells and no line, and -2 for a full board with no line.
		for (int[][] line : LINES) {
			int[][] grid = new int[3][3];
			for (int[] cell : line)
				grid[cell[0]][cell[1]] = 2;
			assertEquals(2, tp.checkWon(grid));
			assertEquals(2, ai.checkWon(grid));
			grid[line[1][0]][line[1][1]] = 1;
			assertEquals(-1, tp.checkWon(grid));
			assertEquals(-1, ai.checkWon(grid));
		}
		// Every line mixes 1 and 2, so this full board is a draw.
		int[][] full = {{1, 2, 1}, {1, 2, 2}, {2, 1, 1}};
		assertEquals(-2, tp.checkWon(full));
		assertEquals(-2, ai.checkWon(full));

		// On the big board a drawn small board (-2) makes no line, and all boards decided is a draw.
		int[][] drawnRowThenWonRow = {{-2, -2, -2}, {1, 1, 1}, {0, 2, 0}};
		// No line here holds one player three times and no 0 is left, so the big board is drawn.
		int[][] decided = {{1, -2, 2}, {2, 2, 1}, {1, -2, -2}};
		assertEquals(1, tp.checkWon(drawnRowThenWonRow));
		assertEquals(1, ai.checkWon(drawnRowThenWonRow));
		assertEquals(1, onl.checkWon(drawnRowThenWonRow));
		assertEquals(-2, tp.checkWon(decided));
		assertEquals(-2, ai.checkWon(decided));
		assertEquals(-2, onl.checkWon(decided));
	}

	@Test
	public void drawingTheLastOpenBoardWithNoLineEndsTheGame() throws Exception {
		// Every line through board (2,2) is already broken, and that board has only cell (2,2)
		// empty; filling it with either mark makes no line, so the small board is drawn and no
		// open board remains.
		int[][] decided = {{1, -2, 2}, {2, 2, 1}, {1, -2, 0}};
		int[][][] victs = {tp.Vict, ai.Vict, onl.Vict};
		View[] views = {tp, ai, onl};
		for (int v = 0; v < 3; v++) {
			for (int r = 0; r < 3; r++)
				victs[v][r] = decided[r].clone();
			Board.state(views[v])[2][2] = new int[][] {{1, 2, 1}, {1, 2, 2}, {2, 1, 0}};
		}
		assertTrue(Board.tap(tp, "2222"));
		assertTrue(Board.tap(ai, "2222"));
		// The online view gets the last move as an opponent move, as a push would deliver it.
		onl.drawopponent(2, 2, 2, 2);
		assertEquals(1, tp.gamewonflag);
		assertEquals(1, ai.gamewonflag);
		assertEquals("the computer does not move", 1, ai.current_player_no);
		assertEquals(1, onl.gamewonflag);
	}

	@Test
	public void searchTakesTheCellThatWinsTheGame() {
		int[][][][] state = new int[3][3][3][3];
		int[][] vict = {{2, 2, 0}, {0, 0, 0}, {0, 0, 0}};
		state[0][2][1][0] = 2;
		state[0][2][1][1] = 2;
		// Boards (0,0) and (0,1) are player 2's and board (0,2) has player 2 in (1,0) and (1,1),
		// so (1,2) wins that board and the top row; 12 is that cell, row 1 then column 2.
		assertEquals(12, ai.simulate_play_specific(state, vict, 0, 2));
	}

	@Test
	public void playoutsOnFreeChoicePickRandomCells() {
		// Player 1 has won boards (0,1) and (0,2); the first empty cell of the open board (0,0)
		// would win it all. Player 2's move sends player 1 to the decided board (0,1).
		int wins = 0;
		for (int k = 0; k < 50; k++) {
			int[][][][] state = new int[3][3][3][3];
			state[0][0][0][1] = 1;
			state[0][0][0][2] = 1;
			int[][] vict = {{0, 1, 1}, {0, 0, 0}, {0, 0, 0}};
			// monteCarlo changes the state it is given, so a fresh one is built each round; a
			// result of -1 with a 1 in cell (0,0) of board (0,0) counts as a playout that took
			// that first empty cell.
			if (ai.monteCarlo(state, vict, 2, 2, 0, 1, 2) == -1 && state[0][0][0][0] == 1)
				wins++;
		}
		// If free choice always took the first empty cell, all 50 rounds would count; one round
		// that went elsewhere is enough to pass.
		assertTrue("free choice took the first empty cell " + wins + " times in 50", wins < 50);
	}
}
