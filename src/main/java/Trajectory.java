/**
 * Holds one run: up to five board indices, -1 in unused slots, plus its owning player; toString
 * lists filled indices with x/y until the first -1.
 */
class Trajectory
{

	public int [] traj;
	public int player = 0;
	public Trajectory(int [] theTraj,int thePlayer)
	{
		traj = theTraj;
		player = thePlayer;
		
	}

	@Override
	public String toString() {
		String theS = ""; 
		theS += "Trajectory Player "+player + " : ";
		for(int i=0;i<traj.length;i++)
		{
			if(traj[i]>=0)
			{
				int x = TicTacToe.getXForNum(traj[i]); 
				int y = TicTacToe.getYForNum(traj[i]); 
				theS += traj[i]+"("+x+"/"+y+"), " ;
			}
			else
				break;
		}
		return theS+"\n***\n";
	}
}
