/*
 * Moves a point along a Route by at most stepSize per axis each tick. It clears tile flag 1 on the
 * three tiles it covers before moving and sets it after, so the marked tiles follow it; facing 0
 * lays them along x, and 1 along y.
 */
package unnamed;

public final class Walker extends Vec3 implements Entity {
	
	public int facing;
	/**
	 * 16/3 in 16.16, which is 349525.
	 */
	private static final int stepSize = (int)((((long)(16 << 16)) << 16) / (3 << 16)); // Maximum move per tick
	private int speed = 256;
	
	public Route path;
	
	private static Vec3 tmpVector = new Vec3();
	
	public Walker(){
		facing = 1;
	}
	
	public Walker(Vec3 start, int facing){
		this();
		this.facing = facing;
		copyFrom(start);
	}
	
	public final int getState() {
		return speed;
	}

	public final boolean isAlive() {
		return true;
	}

	public final boolean isActive() {
		return true;
	}

	public final void attach(ObjectList objs) {
		// Release the tiles covered before moving
		int tx = Level.toTileX(this.x);
		int ty = Level.toTileY(this.y);
		for(int i = -1; i < 2; i++){
			Level.clearTileFlags(tx + (facing == 0 ? i : 0), ty + (facing == 1 ? i : 0), 1);
		}
		if(path != null){
			tmpVector.copyFrom(path.current());
			tmpVector.subtract(this);
			// Clamping is per axis, so a diagonal step can be longer than stepSize. Once within
			// stepSize plus moveThreshold, the whole remaining gap is added and the route
			// advances.
			if(tmpVector.length() > stepSize + GameScreen2.moveThreshold) {
				// Clamp each axis to the step size
				if(tmpVector.x > stepSize) tmpVector.x = stepSize;
				else if(tmpVector.x < -stepSize) tmpVector.x = -stepSize;
				if(tmpVector.y > stepSize) tmpVector.y = stepSize;
				else if(tmpVector.y < -stepSize) tmpVector.y = -stepSize;
				if(tmpVector.z > stepSize) tmpVector.z = stepSize;
				else if(tmpVector.z < -stepSize) tmpVector.z = -stepSize;
			}
			else path.next();
			this.add(tmpVector);
		}
		
		// Mark the tiles covered after moving
		tx = Level.toTileX(this.x);
		ty = Level.toTileY(this.y);
		for(int i = -1; i < 2; i++){
			Level.setTileFlags(tx + (facing == 0 ? i : 0), ty + (facing == 1 ? i : 0), 1);
		}
	}
}
