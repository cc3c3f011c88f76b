/*
 * A three-layer feed-forward network with tanh units, trained by backpropagation with momentum and
 * drawn live as a Swing panel. update runs the forward pass and backPropagate adjusts weights from
 * the activations that update left behind, so each backPropagate must follow an update on the same
 * pattern. Every phase calls paintAndWait, which records an instruction and step for
 * paintComponent and pauses while the panel is on screen, so training plays as an animation. All
 * links sit in one list, and weights are found by scanning it for a node pair. main builds a
 * 25-16-1 net, generates 5000 board patterns, trains five passes and prints the results.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Bpnn extends JPanel implements Serializable {
	public static final int INPUT = 0;
	public static final int HIDDEN = 1;
	public static final int OUTPUT = 2;
	/**
	 * Board side length; main sizes the input layer as dim * dim, and the test printers break
	 * lines every dim cells.
	 */
	public static int dim = 5;

	int ni; /* number of input units */
	int nh; /* number of hidden units */
	int no; /* number of output units */

	double learningRate = 0.5; /* how much to weight output errors */
	double momentum = 0.1; /* how much to factor prior weight changes */

	/* for momentum */

	double[][] ci;
	/**
	 * Last weight change per link, for the momentum term: ci is indexed [input][hidden] and co is
	 * [hidden][output]. Both start at zero.
	 */
	double[][] co;

	// Objects
	public int margin = 100;
	public static int panelW = 1000;
	public static int panelH = 700;
	public List<Node> nodesInput = new ArrayList<Node>(); // input normal
															// activation
	public List<Node> nodesHidden = new ArrayList<Node>(); // hidden normal
															// activation
	public List<Node> nodesOutput = new ArrayList<Node>(); // output normal
															// activation
	public List<Link> linksInputHidden = new ArrayList<Link>();
	public List<Link> linksHiddenOutput = new ArrayList<Link>();
	public List<Link> links = new ArrayList<Link>();
	public Pattern[] g_pattern;

	public String instruction = "";
	/**
	 * Phase shown on screen, from 0 to 4: input, hidden, output, hidden-to-output weights,
	 * input-to-hidden weights.
	 */
	public int step = 0;

	// Constructor
	public Bpnn(int in, int hn, int on) {
		// Set up constructor
		this.ni = in;
		this.nh = hn;
		this.no = on;

		for (int i = 0; i < ni; i++) {
			nodesInput.add(new Node(INPUT, i));
		}
		for (int i = 0; i < nh; i++) {
			nodesHidden.add(new Node(HIDDEN, i));
		}
		for (int i = 0; i < no; i++) {
			nodesOutput.add(new Node(OUTPUT, i));
		}

		// input to hidden: each board cell feeds a fixed set of hidden nodes
		connectInputToFeature(0, 0, 5, 10);
		connectInputToFeature(1, 1, 5, 11);
		connectInputToFeature(2, 2, 5);
		connectInputToFeature(3, 3, 5, 14);
		connectInputToFeature(4, 4, 5, 13);

		connectInputToFeature(5, 0, 6, 12);
		connectInputToFeature(6, 1, 6, 10);
		connectInputToFeature(7, 2, 6);
		connectInputToFeature(8, 3, 6, 13);
		connectInputToFeature(9, 4, 6, 15);

		connectInputToFeature(10, 0, 7);
		connectInputToFeature(11, 1, 7, 12, 14);
		connectInputToFeature(12, 2, 7, 10, 13);
		connectInputToFeature(13, 3, 7, 11, 15);
		connectInputToFeature(14, 4, 7);

		connectInputToFeature(15, 0, 8, 14);
		connectInputToFeature(16, 1, 8, 13);
		connectInputToFeature(17, 2, 8);
		connectInputToFeature(18, 3, 8, 10);
		connectInputToFeature(19, 4, 8, 11);

		connectInputToFeature(20, 0, 9, 13);
		connectInputToFeature(21, 1, 9, 15);
		connectInputToFeature(22, 2, 9);
		connectInputToFeature(23, 3, 9, 12);
		connectInputToFeature(24, 4, 9, 10);

		// hidden to out
		for (int i = 0; i < nh; i++) {
			Node nodeH = nodesHidden.get(i);
			for (int j = 0; j < no; j++) {
				Node nodeO = nodesOutput.get(j);
				links.add(new Link(nodeH, nodeO));
			}
		}

		ci = new double[ni][nh];
		co = new double[nh][no];

	}

	/**
	 * Adds one link from the given input node to each listed hidden node. A repeated index adds a
	 * duplicate link, but lookups only ever find the first.
	 */
	public void connectInputToFeature(int nodeInputIndex, Integer... hiddenIndices) {
		Node nodeIn = nodesInput.get(nodeInputIndex);
		for (Integer i : hiddenIndices) {
			Node nodeH = nodesHidden.get(i);
			links.add(new Link(nodeIn, nodeH));
		}

	}

	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		int w = getWidth();
		int h = getHeight();

		g2.setColor(new Color(100, 0, 0)); // dark red
		g2.fill(new Rectangle(0, 0, w, h)); // background

		int yHid = 0;
		int yOut = 0;

		int lh = 0;
		int mOut = 0;
		int mIn = 0;
		int mHid = 0;

		// Layout: inputs at y = margin, hidden at margin + lh, outputs at margin + 2 * lh, each
		// node centred in an equal slot of the usable width. With w = 1000 and ni = 25, mIn = 32,
		// so input 3 sits at x = 100 + 96 + 16 = 212. A zero layer size would make these divisions
		// throw.
		lh = (h - margin * 2) / 2;
		mIn = (w - margin * 2) / ni;
		mHid = (w - margin * 2) / nh;/* Margin between each node */
		mOut = (w - margin * 2) / no;

		g2.setColor(Color.WHITE);
		g2.setFont(new Font("Arial", Font.BOLD, 20));// Set Text font
		g2.drawString(((step + 1) + ": " + instruction), margin, margin / 2);
		if (step == 0) {
			g2.drawString("1>", margin - 60, margin);
		}
		if (step == 1) {
			g2.drawString("2>", margin - 60, margin + lh);
		}
		if (step == 2) {
			g2.drawString("3>", margin - 60, margin + lh * 2);
		}
		// Steps 3 and 4 point between layers, at 1.5 and 0.5 lh, matching the weight bands being
		// updated.
		if (step == 3) {
			g2.drawString("4>", margin - 60, margin + ((int) (lh * 1.5)));
		}
		if (step == 4) {
			g2.drawString("5>", margin - 60, margin + ((int) (lh * 0.5)));
		}

		// Draw Links
		for (Link l : links) {
			Node start = l.start;
			Node end = l.end;

			int mStart = 0;
			int mEnd = 0;
			int yStart = 0;
			int yEnd = 0;

			if (start.layer == INPUT) { // from INPUT to HIDDEN
				mStart = mIn;
				mEnd = mHid;

				yStart = margin;
				yEnd = margin + lh;
			} else { // from HIDDEN to OUTPUT
				mStart = mHid;
				mEnd = mOut;

				yStart = margin + lh;
				yEnd = margin + lh * 2;
			}

			g2.setColor(getColorForWeight(l.weight));
			// Link colour shows its weight, and nodes are drawn afterwards so they cover the line
			// ends.
			g2.setStroke(new BasicStroke(5));

			g2.drawLine(margin + start.index * mStart + mStart / 2, yStart,
					margin + end.index * mEnd + mEnd / 2, yEnd);
		}

		g2.setColor(Color.WHITE);

		// Draw Nodes - Input
		for (int i = 0; i < ni; i++) {
			double a = nodesInput.get(i).activation;
			g2.setColor(Color.YELLOW);
			g2.fill(new Ellipse2D.Double(margin + i * mIn + mIn / 2 - 21,
					margin - 21, 42, 42));
			g2.setColor(getColorForWeight(a));
			g2.fill(new Ellipse2D.Double(margin + i * mIn + mIn / 2 - 20,
					margin - 20, 40, 40));
		}
		// Draw Nodes - Hidden
		yHid = lh;

		for (int i = 0; i < nh; i++) {
			double a = nodesHidden.get(i).activation;

			g2.setColor(Color.YELLOW);
			g2.fill(new Ellipse2D.Double(margin + i * mHid + mHid / 2 - 21,
					margin + yHid - 21, 42, 42));
			g2.setColor(getColorForWeight(a));
			g2.fill(new Ellipse2D.Double(margin + i * mHid + mHid / 2 - 20,
					margin + yHid - 20, 40, 40));
		}

		yOut = lh * 2;

		// Draw Nodes - Output
		for (int i = 0; i < no; i++) {
			double a = nodesOutput.get(i).activation;

			g2.setColor(Color.YELLOW);
			g2.fill(new Ellipse2D.Double(margin + i * mOut + mOut / 2 - 21,
					margin + yOut - 21, 42, 42));
			g2.setColor(getColorForWeight(a));
			g2.fill(new Ellipse2D.Double(margin + i * mOut + mOut / 2 - 20,
					margin + yOut - 20, 40, 40));
		}

	}

	/**
	 * Maps a value clamped to [-1, 1] to a gray level.
	 * 
	 * @param w
	 * @return
	 */
	public Color getColorForWeight(double w) {

		double colorVal = 0.0;
		// -1 maps to black 0, 0 to 127, 1 to 254; e.g. 0.5 gives 1.5 * 127 = 190.5, truncated to
		// 190.
		if (w < -1) {
			colorVal = 0;
		} else if (w > 1) {
			colorVal = 2;
		} else {
			colorVal = w + 1;
		}
		colorVal = colorVal * 127;
		return new Color((int) colorVal, (int) colorVal, (int) colorVal);
	}

	/**
	 * Prints every link of the network.
	 */
	public void printOutLinks() {
		for (Link l : links) {

			System.out.println(l);
		}
	}

	/*
	 * Sigmoid and derivative functions
	 */
	public static double sigmoid(double x) {
		// Outputs lie in (-1, 1), which is why targets and the colour scale use that range.
		return Math.tanh(x); // TAN H == HYPERBOLIC TANGENT
	}

	/**
	 * Takes the unit's output y, not its input, because the tanh derivative is 1 - tanh(x)^2.
	 */
	public static double dsigmoid(double y) {
		return 1 - y * y; // TAN H
	}

	/**
	 * Matches by reference, in O(links) time. Returns null for a pair with no link, which the
	 * sparse input layer makes common.
	 */
	public Link getLinkByNodes(Node start, Node end) {

		for (Link l : links) {
			if (l.start == start && l.end == end) {
				return l;
			}
		}

		return null;
	}

	/**
	 * in needs at least ni values. Returns the live nodesOutput list rather than a copy, so its
	 * activations change on the next update.
	 */
	public List<Node> update(double[] in) {
		int i, j, k; // i = current input index, j = current hidden index, k =
						// current output index
		Node nodeIn, nodeH, nodeO;
		Link tempLinkHidden;
		Link tempLinkOutput;

		// Update INPUT layer
		for (i = 0; i < ni; i++) {
			nodeIn = nodesInput.get(i);
			nodeIn.activation = in[i];// value for input layer
		}
		paintAndWait(600, "Training with new INPUTS...", 0);

		// Update HIDDEN nodes
		for (j = 0; j < nh; j++) { // For each HIDDEN node
			double mySum = 0.0d;

			nodeH = nodesHidden.get(j);
			for (i = 0; i < ni; i++) { // For each INPUT
				nodeIn = nodesInput.get(i);
				tempLinkHidden = getLinkByNodes(nodeIn, nodeH);
				// Input cells not wired to this hidden node contribute nothing to its sum.
				if (tempLinkHidden != null) {
					mySum += nodeIn.activation * tempLinkHidden.weight;
				}
			}
			nodeH.activation = sigmoid(mySum);

			paintAndWait(10, "Updating HIDDEN nodes...", 1);

		}
		paintAndWait(400, "Updating HIDDEN nodes...", 1);

		// Update OUTPUT nodes
		for (k = 0; k < no; k++) { // For each OUTPUT node
			double mySum = 0.0d;

			nodeO = nodesOutput.get(k);
			for (j = 0; j < nh; j++) {
				nodeH = nodesHidden.get(j);
				tempLinkOutput = getLinkByNodes(nodeH, nodeO);
				if (tempLinkOutput != null) {
					mySum += nodeH.activation * tempLinkOutput.weight;
				}
			}
			nodeO.activation = sigmoid(mySum);

			paintAndWait(10, "Updating OUTPUT node...", 2);
		}
		paintAndWait(500, "Updating OUTPUT node...", 2);

		return nodesOutput; // Returns the OUTPUT layer info
	}

	/**
	 * repaint only queues a redraw. The sleep runs only while the panel is showing, so a hidden
	 * panel trains without pauses, and any exception from sleep is ignored.
	 */
	public void paintAndWait(int milliSeconds, String instruction, int step) {
		this.instruction = instruction;
		this.step = step;
		repaint();
		try {
			if (isShowing())
				Thread.sleep(milliSeconds);
		} catch (Exception ex) {

		}
	}

	/**
	 * Adjusts the weights towards the target and returns the error.
	 */
	public double backPropagate(double[] target) {
		int i, j, k;
		double sum = 0.0d;

		Node nodeIn, nodeH, nodeO;
		Link tempLinkHidden;
		Link tempLinkOutput;

		/*
		 * calculate error terms for each output
		 */

		double[] outputDeltas = new double[no];

		// Output delta = (target - y) * (1 - y^2); e.g. y = 0.5 and target 1 give 0.5 * 0.75 =
		// 0.375.
		for (k = 0; k < no; k++) {
			// compute error fun
			nodeO = nodesOutput.get(k);
			double outputActivation = nodeO.activation;

			double error = target[k] - outputActivation;
			outputDeltas[k] = dsigmoid(outputActivation) * error;
		}

		double[] hiddenDeltas = new double[nh];

		// Hidden deltas are computed before any weight changes, so they use the same
		// hidden-to-output weights as the forward pass.
		for (j = 0; j < nh; j++) {
			// compute error fun
			nodeH = nodesHidden.get(j);
			sum = 0.0;

			for (k = 0; k < no; k++) {
				nodeO = nodesOutput.get(k);

				tempLinkOutput = getLinkByNodes(nodeH, nodeO);
				if (tempLinkOutput != null) {
					sum = sum + outputDeltas[k] * tempLinkOutput.weight;
				}
			}
			hiddenDeltas[j] = dsigmoid(nodeH.activation) * sum;
		}

		/* Update the weights from Hidden to output */
		for (j = 0; j < nh; j++) {
			nodeH = nodesHidden.get(j);

			for (k = 0; k < no; k++) {
				nodeO = nodesOutput.get(k);

				tempLinkOutput = getLinkByNodes(nodeH, nodeO);
				if (tempLinkOutput != null) {
					// New weight adds learningRate * change plus momentum times the previous
					// change; e.g. change 0.2 after 0.1 adds 0.5 * 0.2 + 0.1 * 0.1 = 0.11.
					double change = outputDeltas[k] * nodeH.activation;
					tempLinkOutput.weight += (learningRate * change)
							+ momentum * co[j][k];
					co[j][k] = change;// kept for momentum
				}
			}

			paintAndWait(10,
					"Backpropogation updating weights from OUTPUT to HIDDEN nodes...",
					3);
		}
		paintAndWait(300,
				"Backpropogation updating weights from OUTPUT to HIDDEN nodes...",
				3);

		/* Update the weights from input to hidden */
		for (i = 0; i < ni; i++) {
			nodeIn = nodesInput.get(i);

			for (j = 0; j < nh; j++) {
				nodeH = nodesHidden.get(j);

				tempLinkHidden = getLinkByNodes(nodeIn, nodeH);
				if (tempLinkHidden != null) {
					double change = hiddenDeltas[j] * nodeIn.activation;
					tempLinkHidden.weight += (learningRate * change)
							+ momentum
							* ci[i][j];
					ci[i][j] = change;
				}
			}
			paintAndWait(
					10,
					"Backpropogation updating weights from HIDDEN to INPUT layer nodes...",
					4);
		}
		paintAndWait(
				300,
				"Backpropogation updating weights from HIDDEN to INPUT layer nodes...",
				4);

		// calculate error

		double error = 0.0d;
		for (k = 0; k < no; k++) {
			nodeO = nodesOutput.get(k);
			error = error + 0.5 * Math.pow((target[k] - nodeO.activation), 2);
		}
		return error;
	}

	/**
	 * test
	 * 
	 * This function is used to test the network
	 * 
	 * 
	 */
	public void test(Pattern pp) {
		// Runs one forward pass, then for each output node prints the board and its activation
		// beside target[0].
		System.out.println("TESTING RANDOM PATTERN");

		List<Node> nodes = update(pp.input);
		for (int i = 0; i < nodes.size(); i++) {
			System.out.println("****");
			for (int j = 0; j < pp.input.length; j++) {
				if (j % dim == 0) {
					System.out.println("");
				}
				System.out.print(xOrO(pp.input[j]));
			}

			Node node = nodes.get(i);

			System.out.println("\n\n[Input Random][Target " + pp.target[0]
					+ " ->  " + toString(node.activation, 5, 2) + "\n");

		}
	}

	/**
	 * Forward pass only, no weight changes; prints each pattern's board and each output's
	 * activation.
	 */
	public void test(Pattern[] g_pattern) {

		for (int i = 0; i < g_pattern.length; i++) {
			System.out.println("\n****\n\nTRAINING PATTERN #" + i + " \n****\n");

			List<Node> nodes = update(g_pattern[i].input);

			for (int j = 0; j < nodes.size(); j++) {
				System.out.println("****");

				for (int x = 0; x < g_pattern[i].input.length; x++) {
					if (x % dim == 0) {
						System.out.println("");
					}
					System.out.print(xOrO(g_pattern[i].input[x]));
				}
				Node node = nodes.get(j);
				System.out.println("\n[Input " + i + "][Target "
						+ g_pattern[i].target[0] + " ->  "
						+ toString(node.activation, 2, 2));
			}
		}

	}

	public String xOrO(double input) {
		// Values within 0.1 of zero print as an empty cell.
		if (input > .1) {
			return "O";
		} else if (input < -.1) {
			return "X";
		} else {
			return "-";// Empty
		}

	}

	/**
	 * train
	 * 
	 * @param patterns
	 *            A vector of Pattern objects.
	 * @param iterations
	 *            The maximum number of iterations to train the network.
	 */
	public void train(Pattern[] patterns, int iterations) {
		double error = 0.0d;

		// Online training: each pattern's forward pass is followed at once by its weight update.
		// error is reset each pass and holds that pass's total.
		for (int n = 0; n < iterations; n++) {
			error = 0.0d;

			for (int p = 0; p < patterns.length; p++) {
				update(patterns[p].input);
				error += backPropagate(patterns[p].target);
			}
		}
	}

	/**
	 * Rounds by adding half a unit in the last kept digit, then pads or cuts the decimals. With
	 * precision 2, 0.1234 becomes 0.1284 and is cut to "0.12". Positive width pads on the left,
	 * negative on the right. Padding comes from the 12-character constants, so longer padding
	 * would throw.
	 */
	static String toString(double value, int precision, int width) {
		double round = 0.5;
		for (int p = precision; p > 0; p--) {
			round /= 10.0;
		}
		String s = Double.toString(value + round);
		int dot = s.indexOf('.');
		int len = s.length() - dot - 1;
		if (precision > len)
			s += ZEROES.substring(0, precision - len);
		else if (len > precision)
			s = s.substring(0, dot + precision + 1);
		if ((width > 0) & (width > s.length()))
			s = BLANKS.substring(0, width - s.length()) + s;
		else if ((width < 0) & (-width > s.length()))
			s += BLANKS.substring(0, -width - s.length());
		return s;
	}

	static final String ZEROES = "000000000000";
	static final String BLANKS = "            ";

	/**
	 * Main method
	 * 
	 * 
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame(
				"BackPropogation Neural Network Visualization Demo");
		frame.setSize(panelW, panelH);

		// 25 inputs for a 5 x 5 board, 16 hidden nodes to cover the hard-wired feature indices,
		// and one output.
		Bpnn bpnn = new Bpnn(dim * dim, 16, 1);

		frame.add(bpnn);

		frame.setVisible(true);

		// Runs on the main thread after the frame is visible, so isShowing is true and the
		// paintAndWait pauses animate the training.
		bpnn.initialize();
	}

	public void initialize() {
		// First create the pattern set
		int numGenerate = 5000;
		// Each pattern pairs the input data with the target output for the board just generated by
		// randomBoard.
		g_pattern = new Pattern[numGenerate];
		TicTacToe tempTTT = new TicTacToe(this.dim);
		System.out.println("this dim = " + this.dim);
		for (int i = 0; i < numGenerate; i++) {

			TicTacToe.randomBoard();
			g_pattern[i] = new Pattern(TicTacToe.getInputData(),
					tempTTT.getTargetOutput(this.dim));
		}

		// Five passes over 5000 patterns, each pass with many paintAndWait calls, so on screen
		// this takes a long time.
		train(g_pattern, 5); // Pattern [] (examples) , generations
		test(g_pattern); // good practice is to use different examples
		int rn = 0;
		for (int i = 0; i < rn; i++) {
			TicTacToe.randomBoard();
			Pattern test = new Pattern(TicTacToe.getInputData(),
					tempTTT.getTargetOutput(this.dim));
			test(test);
		}
	}
}
