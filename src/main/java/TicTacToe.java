/*
 * Runs a five-in-a-row game on a dim by dim board kept as a flat row-major int array in the static
 * inputData, where 1 is the computer's piece, -1 the human's and 0 an empty cell. A mouse press
 * places a -1 piece. Then evaluateBoard rebuilds trajs, the runs of three to five same-player
 * pieces in four directions, and sets the signed score. doNextMoveStuff then asks nextMove for a
 * reply, which it finds by trying each empty cell in turn. paintComponent draws the grid, the
 * pieces and the runs from inputData and trajs, which every method reads and rewrites in place.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class TicTacToe extends JPanel implements MouseListener
{
	public static int dim = 5;
	/**
	 * Computed once from the initial dim, so a later change to dim must also update dimension, as
	 * the int constructor does.
	 */
	public static int dimension = dim * dim;   // dimensions
	/**
	 * Shared by all instances because it is static; index is y*dim+x.
	 */
	public static int []inputData;
	/**
	 * Signed sum from calcTrajScore: positive favours the computer (1), negative the human (-1).
	 */
	public double score = 0; 

	// Bpnn variables
	public int numAttributes = 3;
	public int xdim = 60;
	public int ydim = 60;
	public int radius = 10;
	public double learningRate = 0.3;
	public int iterations = 100;
	public int numInputs = 50;
	
	// -- TicTacToe stuff
	public static int panelW = 700;
	public static int panelH = 700;
	private volatile Thread clockThread = null;
	public int sleepy = 5;
	public int margin = 50;
	
	public static boolean firstMove = true;
	
	/**
	 * Counts pieces placed by both sides: nextMove and mousePressed each add one per move, and
	 * reaching dimension restarts the game.
	 */
	public int numMoves = 0;


	/**
	 * Replaced with a fresh list on every evaluateBoard call, so it always reflects the last board
	 * evaluated.
	 */
	public List<Trajectory> trajs = new ArrayList<>();
	
	// if keeping input data constant
	public TicTacToe(int[] theData)
	{
		inputData = theData;
	}
	public TicTacToe(int newDim) {
		TicTacToe.dim = newDim;
		TicTacToe.dimension = newDim * newDim;
	}
	public TicTacToe(String arg)
	{
		// Builds a random board, prints its score, then for each empty cell prints the score with
		// a computer piece placed there, restoring the cell to 0 after each trial.
		int hNodes = 16;
		Bpnn b = new Bpnn(dimension, hNodes, 1);
		b.initialize();
		
		// take a random swipe at it
		randomBoard();
		
		evaluateBoard();
		
		System.out.println("Trajectory Score = "+calcTrajScore());
		System.out.println("Target Output = "+getTargetOutput());
		
		
		for(int i=0;i<inputData.length;i++)
		{
			if(inputData[i] == 0)
			{
				// make a move
				inputData[i] = 1;
				evaluateBoard();
				System.out.println("\n***\nTesting "+getXForNum(i)+"/"+getYForNum(i));
				System.out.println(i+" Trajectory Score = "+calcTrajScore());
				System.out.println(i+"Target Output = "+getTargetOutput());
				inputData[i] = 0;
				
			}
		}
		evaluateBoard();
		calcTrajScore();
		paintImmediately(0, 0, panelW, panelH);
	}
	/**
	 * Starts an empty board and listens for clicks, so the human always places the first piece.
	 */
	public TicTacToe()
	{
		inputData = this.emptyBoard();
		System.out.println("first move = "+firstMove);	
		firstMove = true;
		System.out.println("first move = "+firstMove);	

		if(firstMove)
		{
			repaint();
		}
		repaint();
		addMouseListener(this);

	}
	public static void main(String[] args) {
		System.out.println("args length = "+args.length);
		
		
		JFrame frame = new JFrame();
		frame.setSize(panelW, panelH);
		// more than two arguments? evaluate the moves on a random board and return
		if(args.length>2){
			frame.add(new TicTacToe("eval"));
			frame.setVisible(true);
			return;
		}
		
		// the first argument denotes whoes turn it is (who's to go first) -1 or 1)
		if(args.length>0 && "-1".equals(args[0]))
			firstMove = false;

		
			frame.add(new TicTacToe());
			frame.setVisible(true);
		
	}
	
	public void doNextMoveStuff()
	{
		System.out.println("do next move stuff..");
		// get the next move
		int nextVec =  nextMove(inputData);
		System.out.println("next vec = "+nextVec);
		// Assumes nextMove found an empty cell; the caller only gets here while numMoves is below
		// dimension.
		inputData[nextVec] = 1;

		// nextMove leaves trajs and score from its last trial board, so the real board must be
		// evaluated again after the move is placed.
		evaluateBoard();
		calcTrajScore();
		
		repaint();
		printTrajectories();
		System.out.println("I give this board a "+getTargetOutput());
	}
	// tries each empty square on the given board, which must be inputData since evaluateBoard reads it
	public int nextMove(int []xin)
	{
		// Counts the computer's move here; the human's move is counted in mousePressed.
		numMoves++;
		int bestMove = -1;
		// Kept before the trials because each evaluateBoard call overwrites score.
		double score0 = score;
		// Starting at the current score means only moves that keep or raise the score count as
		// candidates.
		int bestScore = (int) score0;
		List<Integer> bestVecs = new ArrayList<>();
		
		// FOR BEST SCORE
		for(int i=0;i<dimension;i++)
		{
			if(xin[i] == 0)
			{
				// Trial placement on the shared board, undone at the end of this block so the
				// board comes back unchanged.
				xin[i] = 1;
				score = 0.0;
				evaluateBoard();
				if(score>bestScore)
				{
					bestScore = (int)score;
					bestMove = i;
					// A strictly higher score drops the earlier candidates; equal scores are
					// collected so ties can be broken at random.
					bestVecs = new ArrayList<>();
					bestVecs.add(bestMove);
				}
				else if(score==bestScore)
				{
					bestScore = (int)score;
					bestVecs.add(i);
				}
				xin[i] = 0;
			}
		}
		if(bestVecs.size()>0)
		{
			System.out.println("CHOOSING THE BEST AT RANDOM... size = "+bestVecs.size());
			for(int j=0;j<bestVecs.size();j++)
			{
				int k = bestVecs.get(j);
				System.out.println("score at "+getXForNum(k)+"/"+getYForNum(k)+" = "+bestScore);
			}
			bestMove = bestVecs.get((int)(Math.random()*bestVecs.size()));
		}
			
		System.out.println("best move = "+getXForNum(bestMove)+"/"+getYForNum(bestMove)+" : score = "+score);
		
		// FOR DON'T Get SCREWED SCORE
		int worstScore = (int) score0;
		int worstMove = -1;
		
		for(int i=0;i<dimension;i++)
		{
			if(xin[i] == 0)
			{
				xin[i] = -1;
				score = 0.0;
				evaluateBoard();
				// Using <= means the later index wins among equal lowest scores.
				if(score<=worstScore)
				{
					worstScore = (int)score;
					worstMove = i;
				}
				xin[i] = 0; // reset
			}
		}	
		// play the best move when it gains at least as much as blocking the worst move saves
		if(bestScore-score0 >= score0-worstScore)
			return bestMove;
		// Example: score0 0, bestScore 5, worstScore -15; the gain of 5 is below the loss of 15
		// that blocking prevents, so the computer blocks at worstMove.
		return worstMove;
	}
	/**
	 * Adds 100 for each run of five, 15 for each run of four and 5 for each run of three owned by
	 * player; one run of four plus one of three gives 20.
	 */
	public int getScoreForTrajectories(int player)
	{
		int theScore = 0;
		for(Trajectory tr : trajs)
		{
			if(player == tr.player)
			if(tr.traj[4] != -1)
				theScore+=100;
			else 
			{
				if(tr.traj[3] != -1)
					theScore+=15;
				else
				{
					if(tr.traj[2] != -1)
						theScore+=5;
				}
			}
		}
		return theScore;
	}
	/**
	 * For each empty cell, tries a computer piece there and scores the result; a lead gives 0.5
	 * plus 0.01 per point, for example 20 to 5 gives 0.65, otherwise 0.005 per point behind, for
	 * example 5 to 15 gives 0.05, and occupied cells get 0.
	 */
	public double [] getTargetOutputs()
	{
		double [] targets = new double[dimension];
		for(int i=0;i<inputData.length;i++)
		{
			if(inputData[i] == 0)
			{
				// make a move
				inputData[i] = 1;
				evaluateBoard();
				calcTrajScore();
				int myScore =  getScoreForTrajectories(1);
				int oppScore =  getScoreForTrajectories(-1);
				
				if(myScore>oppScore)
					targets[i] = 0.5 + ((myScore-oppScore)*0.01);
				else
					targets[i] = (oppScore-myScore)*0.005;
					
				inputData[i] = 0;
				
			}
			else
				targets[i] = 0;
		}
		return targets;
	}
	public double getTargetOutput()
	{

			// Evaluates the current board, then returns 0.025 per point of difference, signed in
			// the computer's favour: 15 to 5 gives 0.25.
			evaluateBoard();
			int myScore =  getScoreForTrajectories(1);
			int oppScore =  getScoreForTrajectories(-1);
		
			if(myScore>oppScore)
				return (myScore-oppScore)*.025;
			else
				return ((oppScore-myScore)*-0.025);
		
		
	}
	
	
	
	public double getTargetOutput(int ind)
	{

			// Buckets the difference: a lead of 10 or more gives 1, a smaller lead 0.5, the mirror
			// cases -1 and -0.5, and a tie 0. For example 15 to 5 gives 1.
			evaluateBoard();
			int myScore =  getScoreForTrajectories(1);
			int oppScore =  getScoreForTrajectories(-1);
			
			if(myScore>oppScore)
			{
				if(myScore-oppScore>=10)
					return 1;
				else return 0.5;
			}
			else
			if(oppScore>myScore)
			{
				if(oppScore-myScore >= 10)
					return -1;
				else return -0.5;
			}
			else 
				return 0;
	}

	/**
	 * Copies the shared board into a new double array of length dimension.
	 */
	public static double[] getInputData() {
		double [] data = new double[dimension];
		for(int i=0;i<dimension;i++)
		{
			data[i] = inputData[i];
		}
		return data;
	}	

	public void printTrajectories()
	{
		for(Trajectory tr : trajs)
		{
			System.out.print(tr);
		}
	}
	public  int [] emptyBoard()
	{
		int [] theData = new int[dimension];
		for(int i=0;i<dimension;i++)
		{
				theData[i] = 0;
		}
		return theData;
	}
	/**
	 * About 70% of cells get a piece, alternating -1 and 1 starting with -1, so the two counts
	 * differ by at most one; the board also replaces inputData.
	 */
	public static  int [] randomBoard()
	{
		int [] theData = new int[dimension];
		int toggle = -1;
		
		// for randomly placed test board
		for(int i=0;i<dimension;i++)
		{
			if(Math.random()>.3)
			{
				theData[i] = toggle;
				toggle *= -1;
			}
		}
		inputData = theData;
		return theData;
	}
	
	public int getPieceAtXY(int x, int y)
	{
		return inputData[getNumForXY(x,y)];
	}
	public int getNumForXY(int x, int y)
	{
		return y*dim+x;
	}
	/**
	 * Same as num % dim for non-negative num: with dim 5, num 13 gives x 3 and y 2.
	 */
	public static int getXForNum(int num)
	{
		return num - dim*(num/dim);
	}
	public static int getYForNum(int num)
	{
		return num/dim;
	}

	int scoreCount = 0; 
	/**
	 * Walks from (x,y) in the (stepX,stepY) direction while cells hold player's pieces, writing
	 * their indices into a five-slot array where -1 marks unused slots.
	 */
	public int [] checkScore(int [] theTraj,int startInd,int player, int x, int y, int stepX, int stepY)
	{
		int y2 = y+stepY;
		int x2 = x+stepX;
	
		// if trajectory, then make sure traj is not incremented if previous traj member is same 
		if(startInd==0)
		{
			// make sure it hasn't been done before. traj at interval.
			theTraj = new int[] {-1,-1,-1,-1,-1};
			
			// if traj has already begun before this point, then cancel. 
			int x3 = x-stepX;
			int y3 = y-stepY;
			// If the cell before (x,y) already holds player's piece, the run was counted from its
			// real start, so an all -1 array is returned; this keeps a run from also being counted
			// as its own shorter tails.
			if(!(x3<0 || y3<0 || x3>=dim || y3>=dim))
				if(getPieceAtXY(x3,y3)==player)
					return theTraj;
		}

		// An empty or opposing cell at the start returns the all -1 array.
		int pX = getPieceAtXY(x,y);
		if(pX==player)
		{
			if(startInd==0) // first occurence 
				theTraj = new int[] {this.getNumForXY(x, y),-1,-1,-1,-1}	;
				
			theTraj[startInd] = this.getNumForXY(x, y);
			startInd++;
			scoreCount++;
			// Bounds are checked before reading the next cell. Example: row 0 holding 1 1 1 0 0,
			// player 1, step (1,0) from x 0 gives [0,1,2,-1,-1].
			if(x2<dim && y2<dim && !(x2<0) && !(y2<0) && pX == getPieceAtXY(x2,y2))
				return checkScore(theTraj,startInd,player, x2, y2, stepX, stepY);
		}
			
		return theTraj;
	}
	public void addIfNotEmpty(int [] tr, int player)
	{
		// Keeps only runs of three or more, since the third slot is filled only then.
		if(tr[2]!=-1)
			trajs.add(new Trajectory(tr,player));
	}
	public void evaluateBoard()
	{
		trajs = new ArrayList<>();
		int []theTraj = new int[5];
		int stepX, stepY,stepX2,stepX3,stepX4,stepY2,stepY3,stepY4;
		// Right, down-right, down and down-left, together with counting runs only from their
		// start, cover each line orientation once per run.
		for(int i=0;i<dimension;i++)			
		{
			int x = getXForNum(i);
			int y = getYForNum(i);
			
			// horizontal +1
			stepX = 1; 
			stepY = 0; 
			addIfNotEmpty(checkScore(theTraj,0,1,x,y, stepX, stepY),1);
			scoreCount = 0;
			addIfNotEmpty(checkScore(theTraj,0,-1,x,y, stepX, stepY),-1);
			
			// diag +1,+1
			stepX2 = 1; 
			stepY2 = 1;
			scoreCount = 0;
			addIfNotEmpty(checkScore(theTraj,0,1,x,y, stepX2, stepY2),1);
			scoreCount = 0;
			addIfNotEmpty(checkScore(theTraj,0,-1,x,y, stepX2, stepY2),-1);
			
			// MAYBE TAKE AWAY FOR CPU
			// vert 0,+1
			stepX3 = 0; 
			stepY3 = 1; 
			scoreCount = 0;
			addIfNotEmpty(checkScore(theTraj,0,1,x,y, stepX3, stepY3),1);
			scoreCount = 0;
			addIfNotEmpty(checkScore(theTraj,0,-1,x,y, stepX3, stepY3),-1);
			// diag -1,+1
			stepX4 = -1; 
			stepY4 = 1;
			scoreCount = 0;
			addIfNotEmpty(checkScore(theTraj,0,1,x,y, stepX4, stepY4),1);
			scoreCount = 0;
			addIfNotEmpty(checkScore(theTraj,0,-1,x,y, stepX4, stepY4),-1);
			scoreCount = 0;
			
			// Recomputed on each pass, so only the value after the last cell covers every run.
			score = calcTrajScore();
		}
	}
	/**
	 * Unsigned total for both players, using the same 100, 15 and 5 weights.
	 */
	public int calcTrajScore2()
	{
		int score0 = 0;
		for(Trajectory tr : trajs) {
			if(tr.traj[4]!=-1)
				score0+=100;
			else if(tr.traj[3]!=-1)
				score0+=15;
			else if(tr.traj[2]!=-1)
				score0+=5;
		}	
		return score0;
	}
	/**
	 * Example: a computer run of four (+15) and a human run of three (-5) give 10.
	 */
	public int calcTrajScore()
	{
		int score0 = 0;
		for(Trajectory tr : trajs) {
			if(tr.traj[4]!=-1)
				score0+=100*tr.player;
			else if(tr.traj[3]!=-1)
				score0+=15*tr.player;
			else if(tr.traj[2]!=-1)
				score0+=5*tr.player;
		}	
		return score0;

	}
	/**
	 * Maps a run length of 1 to 5 to points; any other length gives 0.
	 */
	public int calcScore(int ch)
	{
		if(ch==1)
			return 0;
		if(ch==2)
			return 2;
		if(ch==3)
			return 5;
		if(ch==4)
			return 10;
		if(ch==5)
			return 100;
		
		return 0;
		
	}
	@Override
	public void paintComponent(Graphics g)
	{
		// init 
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.BLACK);
		g2.fill(new Rectangle(0,0,panelW, panelH));
		
		// board layout
		g2.setColor(Color.WHITE);
		// Cell size in pixels: (700 - 100) / 5 = 120 with the default panel and dim.
		int w = (panelW-(margin*2))/dim;
		for(int i=0;i<dim-1;i++)
		{
			int v = margin+((panelW-(margin*2))/dim)*(i+1);
			g2.drawLine(v,margin, v, panelH-margin); 
			g2.drawLine(margin,v, panelW-margin, v); 
		}
		
		int dxy = 10;
		int rxy = 20;
		for(int i=0;i<dimension;i++)	
		{
			int x = getXForNum(i);
			int y = getYForNum(i);
			int pxx = margin + (((panelW-(margin*2))/dim)*x);
			int pyy = margin + (((panelH-(margin*2))/dim)*y);
			// Human pieces are dark gray squares and computer pieces light circles, inset by dxy
			// and shrunk by rxy inside the cell.
			if(inputData[i]==-1)	
			{
				g2.setColor(new Color(100,100,100));
				g2.fill(new Rectangle(pxx+dxy,pyy+dxy, w-rxy, w-rxy));
			}
			else if(inputData[i]==1)	
			{
				g2.setColor(new Color(200,200,200));
				g2.fill(new Ellipse2D.Double(pxx+dxy,pyy+dxy, w-rxy, w-rxy));
			}
			g2.setColor(Color.YELLOW);
			g2.drawString(""+x+"/"+y, pxx+dxy, pyy+dxy);
		}
		// paint the trajectories
		for(Trajectory tr: trajs)
		{
			// A run line goes from the centre of its first cell to the centre of its last filled
			// slot.
			int firstCell = tr.traj[0];
			int lastCell = -1;
			for(int i=4;i>=1;i--)
				if(tr.traj[i]!=-1)
				{
					lastCell = tr.traj[i];
					break;
				}
			int x1 = getXForNum(firstCell);
			int y1 = getYForNum(firstCell);
			int x2 = getXForNum(lastCell);
			int y2 = getYForNum(lastCell);
			int xx1 = margin+(w*x1)+w/2;
			int yy1 = margin+(w*y1)+w/2;
			int xx2 = margin+(w*x2)+w/2;
			int yy2 = margin+(w*y2)+w/2;
			if(tr.player==-1)
				g2.setColor(Color.YELLOW);
			else
				g2.setColor(Color.RED);
			g2.drawLine(xx1, yy1,xx2,yy2);
		}
		g2.setColor(Color.YELLOW);
		g2.drawString("Board Score : "+score, margin, dimension);
		
	}
	public void restartGame()
	{
		// Clears the board, runs and move count.
		inputData = emptyBoard();
		trajs = new ArrayList<>();
		numMoves = 0;
		repaint();
	}
	public void mousePressed(MouseEvent e)
	{
		System.out.println("mouse clicked! row/col = ");
		// A press after the board has filled starts a new game before the click is handled.
		if(numMoves==dimension)
		{
			System.out.println("game over...");
			restartGame();
		}
		if(true)
		{

			int x = e.getX();
			int y = e.getY();
			int row = -1;
			int col = -1;
			int cellSize = (panelW-(margin*2))/dim;
			
			for(int r=0;r<dim;r++)
			{
				// col
				if(x>margin+(cellSize*r)&&x<margin+(cellSize*(r+1)))
				{
					col = r;
					break;
				}
				
			}
			for(int r=0;r<dim;r++)
			{
				// row
				if(y>margin+(cellSize*r)&&y<margin+(cellSize*(r+1)))
				{
					row = r;
					break;
				}
				
			}
			System.out.println("mouse clicked! row/col = ");
			if(col>=0 && row>=0)
			{
				int n = getNumForXY(col,row);
				if(inputData[n]==0)
				{
					inputData[n] = -1;
					evaluateBoard();
					// Paints right away so the human's piece shows during the 500 ms pause before
					// the computer replies.
					paintImmediately(0, 0, panelW, panelH);
					try{
						Thread.sleep(500);
					}catch(Exception ex){}
					firstMove = false;
					numMoves++;
					// The computer moves only if the human's move left empty cells.
					if(numMoves<dimension)
						doNextMoveStuff();
				}
			}
			score = calcTrajScore();
			repaint();
		}
	}

	public void mouseEntered(MouseEvent arg0) {
		
	}
	public void mouseExited(MouseEvent arg0) {
		
	}
	public void mouseClicked(MouseEvent arg0) {
		
	}
	public void mouseReleased(MouseEvent arg0) {
		
	}
}
