/**
 * Directed weighted edge from start to end. The two-argument constructor draws a random weight in
 * [-0.5, 0.5).
 */
class Link {
	Node start;
	Node end;

	double weight = 0;
	double momentum = 0;

	public Link(Node start, Node end, double weight) {
		this.start = start;
		this.end = end;
		this.weight = weight;

	}

	public Link(Node start, Node end) {
		this.start = start;
		this.end = end;
		this.weight = Math.random() - .5;
	}

	public String toString() {
		return "Link (" + start.layer + "/" + start.index + ")" + "-->" + "("
				+ end.layer + "/" + end.index + ")"
				+ " Weight : " + weight;
	}
}
