/**
 * Training example; the scalar constructor wraps a single target in an array.
 */
class Pattern {
	double[] input, target;

	Pattern(double[] input, double target) {
		this.input = input;
		this.target = new double[] { target };
	}

	Pattern(double[] input, double[] target) {
		this.input = input;
		this.target = target;
	}
}
