/*
 * Game objects expose liveness, bounds, state, and attachment to an ObjectList.
 */
package unnamed;

public interface Entity 
{
	
	boolean	isAlive();
	int[]	getBounds();
	void 	attach( ObjectList created );
	int		getState();
	boolean isActive();
}
