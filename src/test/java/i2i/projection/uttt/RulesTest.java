package i2i.projection.uttt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static final int[][][] LINES = {
			{{0, 0}, {0, 1}, {0, 2}}, {{1, 0}, {1, 1}, {1, 2}}, {{2, 0}, {2, 1}, {2, 2}},
			{{0, 0}, {1, 0}, {2, 0}}, {{0, 1}, {1, 1}, {2, 1}}, {{0, 2}, {1, 2}, {2, 2}},
			{{0, 0}, {1, 1}, {2, 2}}, {{0, 2}, {1, 1}, {2, 0}}};

	private final GameView tp = (GameView) Board.view(Robolectric.setupActivity(TpActivity.class));
	private final AiGameView ai = (AiGameView) Board.view(Robolectric.setupActivity(AiActivity.class));

	@Test
	public void checkWonFindsEveryLineThenOpenThenDraw() {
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
		int[][] full = {{1, 2, 1}, {1, 2, 2}, {2, 1, 1}};
		assertEquals(-2, tp.checkWon(full));
		assertEquals(-2, ai.checkWon(full));
	}

	@Test
	public void searchTakesTheCellThatWinsTheGame() {
		int[][][][] state = new int[3][3][3][3];
		int[][] vict = {{2, 2, 0}, {0, 0, 0}, {0, 0, 0}};
		state[0][2][1][0] = 2;
		state[0][2][1][1] = 2;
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
			if (ai.monteCarlo(state, vict, 2, 2, 0, 1, 2) == -1 && state[0][0][0][0] == 1)
				wins++;
		}
		assertTrue("free choice took the first empty cell " + wins + " times in 50", wins < 50);
	}
}
