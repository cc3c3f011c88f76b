/*
 * Builds four patterns from random boards, each pairing the board's 25 inputs with the target
 * output TicTacToe gives it, and checks that 50 rounds of training lower the summed squared error
 * of a 25-16-1 network.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class BpnnTest {

	/**
	 * Adds up the squared gap between each pattern's first target and the network's first output
	 * unit.
	 */
	static double squaredError(Bpnn b, Pattern[] patterns) {
		double error = 0;
		for (Pattern p : patterns) {
			double d = p.target[0] - b.update(p.input).get(0).activation;
			error += d * d;
		}
		return error;
	}

	@Test
	public void trainingBringsOutputsCloserToTargets() {
		TicTacToe scorer = new TicTacToe(5);
		Pattern[] patterns = new Pattern[4];
		for (int i = 0; i < patterns.length; i++) {
			TicTacToe.randomBoard();
			patterns[i] = new Pattern(TicTacToe.getInputData(), scorer.getTargetOutput(5));
		}
		Bpnn b = new Bpnn(25, 16, 1);
		double before = squaredError(b, patterns);
		b.train(patterns, 50);
		assertTrue(squaredError(b, patterns) < before);
	}
}
