/*
 * Drives the TicTacToe panel through synthetic mouse presses and reads the static inputData board,
 * where -1 marks the person's pieces and 1 the computer's. Because inputData is static, tests that
 * need a set position assign or fill it directly after building a game. Other tests check that
 * runs score by length and player, how the target output steps with the score gap, and that eval
 * mode prints one Testing line for each empty cell.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class TicTacToeTest {

	// a press at pixel x/y, as the panel gets it
	static void press(TicTacToe game, int x, int y) {
		game.mousePressed(new MouseEvent(game, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
	}

	// a press at the middle of cell col/row
	static void pressCell(TicTacToe game, int col, int row) {
		// For example, col 2 and row 2 give pixel 350/350, which should land on board index 2 * 5
		// + 2 = 12.
		press(game, 110 + 120 * col, 110 + 120 * row);
	}

	static long count(int piece) {
		return Arrays.stream(TicTacToe.inputData).filter(p -> p == piece).count();
	}

	@Test
	public void personsPressIsAnsweredByTheComputer() {
		TicTacToe game = new TicTacToe();
		pressCell(game, 2, 2);
		assertEquals(-1, TicTacToe.inputData[12]);
		assertEquals(1, count(-1));
		assertEquals(1, count(1));
	}

	@Test
	public void computerBlocksTheFifthCellOfFourInARowUnlessItsOwnMoveGainsMore() {
		TicTacToe game = new TicTacToe();
		// The person holds indices 0 to 2 of row 0, so pressing index 3 makes four and leaves
		// index 4 as the only cell that completes five.
		TicTacToe.inputData = new int[] { -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0 };
		pressCell(game, 3, 0);
		assertEquals(-1, TicTacToe.inputData[3]);
		assertEquals(1, TicTacToe.inputData[4]);

		// the person's three threatens a four, the computer's four makes five
		TicTacToe.inputData = new int[] { -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0 };
		pressCell(game, 2, 0);
		assertEquals(0, TicTacToe.inputData[3]);
		// The computer's run at indices 20 to 23 plus index 24 scores 100, which is worth more
		// than blocking index 3.
		assertEquals(1, TicTacToe.inputData[24]);
	}

	@Test
	public void pressOnAnOccupiedCellOrTheMarginPlacesNothing() {
		TicTacToe game = new TicTacToe();
		pressCell(game, 2, 2);
		int[] before = TicTacToe.inputData.clone();
		pressCell(game, 2, 2);
		press(game, 10, 10);
		assertArrayEquals(before, TicTacToe.inputData);
	}

	@Test
	public void pressAfterTwentyFiveMovesRestartsOnAnEmptyBoard() {
		TicTacToe game = new TicTacToe();
		Arrays.fill(TicTacToe.inputData, 1);
		// A full board with 25 moves counted stands for a finished game, so the next press should
		// start from an empty board.
		game.numMoves = 25;
		pressCell(game, 0, 0);
		assertEquals(-1, TicTacToe.inputData[0]);
		assertEquals(1, count(-1));
		assertEquals(1, count(1));
	}

	@Test
	public void runsOfThreeFourAndFiveScoreInEveryDirectionForEachPlayer() {
		// Each direction holds a start column, a start row, a column step and a row step, and the
		// last one runs from the top-right corner down to the left.
		int[][] directions = { { 0, 0, 1, 0 }, { 0, 0, 0, 1 }, { 0, 0, 1, 1 }, { 4, 0, -1, 1 } };
		// Indexed by run length, so a run of four by player -1 should score 15 * -1 = -15.
		int[] points = { 0, 0, 0, 5, 15, 100 };
		for (int[] d : directions)
			for (int player = -1; player <= 1; player += 2)
				for (int length = 3; length <= 5; length++) {
					int[] board = new int[25];
					for (int i = 0; i < length; i++)
						board[(d[1] + i * d[3]) * 5 + d[0] + i * d[2]] = player;
					TicTacToe game = new TicTacToe(board);
					game.evaluateBoard();
					String which = Arrays.toString(d) + " player " + player + " length " + length;
					assertEquals(1, game.trajs.size(), which);
					assertEquals(points[length] * player, game.calcTrajScore(), which);
				}
	}

	@Test
	public void targetOutputStepsAtTenPoints() {
		// length of player 1's run in row 0, of player -1's run in row 2, and the target
		double[][] cases = { { 4, 3, 1 }, { 3, 0, 0.5 }, { 3, 3, 0 }, { 0, 3, -0.5 }, { 3, 4, -1 } };
		// With runs of three scoring 5 and runs of four scoring 15, a gap of +10 gives 1, +5 gives
		// 0.5 and 0 gives 0.
		for (double[] c : cases) {
			int[] board = new int[25];
			for (int i = 0; i < c[0]; i++)
				board[i] = 1;
			for (int i = 0; i < c[1]; i++)
				board[10 + i] = -1;
			assertEquals(c[2], new TicTacToe(board).getTargetOutput(5), Arrays.toString(c));
		}
	}

	@Test
	public void evaluationTestsEveryEmptyCellOfTheRandomBoard() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The eval constructor prints to standard output, and the finally block restores it even
		// if construction throws.
		System.setOut(new PrintStream(out));
		try {
			new TicTacToe("eval");
		} finally {
			System.setOut(stdout);
		}
		Set<String> tested = new HashSet<>();
		for (String line : out.toString().split("\n"))
			if (line.startsWith("Testing "))
				tested.add(line);
		Set<String> empty = new HashSet<>();
		// The expected lines are built from the board that the eval run leaves in inputData.
		for (int i = 0; i < 25; i++)
			if (TicTacToe.inputData[i] == 0)
				empty.add("Testing " + TicTacToe.getXForNum(i) + "/" + TicTacToe.getYForNum(i));
		assertEquals(empty, tested);
	}
}
