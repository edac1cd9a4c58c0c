package unnamed;

import java.io.DataInputStream;

/**
 * A list of Markers read from level data; index is the current waypoint.
 */
public final class Route extends ObjectList {
        
	public int index = 0;
	
	/**
	 * Loads the route from an open DataInputStream
	 * @param byteStream The stream holding the route data
	 */
	public final boolean load(DataInputStream byteStream){
		boolean retVal = false;
		try
		{
                    // Skip the leading short
                    byteStream.readShort();
                    
                    // Positions become 16.16. y is stored as 39321600 (600 << 16) minus the value
                    // read.
                    clear();
                    
                    // Read the number of waypoints and add them to the list
                    short count = byteStream.readShort();
                    // Markers are allocated first and then filled, so a failed read leaves only
                    // some of them positioned.
                    for(int i = 0; i < count; i++) add(new Marker());
                    
                    // Read each waypoint's x, y position and layer
                    for(int i = 0;i<count;i++)
                    {
                        ((Marker)get(i)).set(byteStream.readShort() << 16, -(byteStream.readShort() << 16) + 39321600, 0);
                        ((Marker)get(i)).layer = byteStream.readShort();
                    }


			retVal = true;
		}
		catch(Exception e)
		{
			// Any exception, including running out of data, makes load return false.
			e.printStackTrace();
			retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Returns true when the route wraps back to the first waypoint.
	 */
	public final boolean next(){
		index++;
		// Moving past the last waypoint, or any step on an empty route, wraps index to 0 and
		// returns true.
		if(index > size() - 1) {
			index = 0;
			return true;
		}
		else return false;
	}

	public final Marker current() {
		// An empty or out-of-range index yields a fresh Marker rather than null.
		if(index < size())return (Marker)get(index);
		else return new Marker();
	}
}
