/**
 * Network unit identified by layer constant and position. Activation starts random in [-0.5, 0.5)
 * until update overwrites it.
 */
class Node {
	int layer = -1;
	int index = -1;
	double activation = -1;

	/**
	 * @param layer
	 * @param index
	 */
	public Node(int layer, int index) {
		super();
		this.layer = layer;
		this.index = index;
		this.activation = Math.random() - .5;
	}

	public String toString() {
		return "Node (" + layer + "/" + index + ")" + " Activation : "
				+ activation;
	}

}
