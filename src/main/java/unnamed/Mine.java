/*
 * Runs a mine through a repeating cycle. For its first 20 ticks it moves as a vehicle and blocks
 * the 3x3 cells around it while its spot is not flagged. After that it stays still and burns a
 * fuse: partway in, it unblocks those cells if its spot is flagged. When the fuse runs out, it
 * blocks them again, shakes the screen, vibrates, sets tile flag 2 on the 3x3 cells, then restarts
 * with age and fuse at zero.
 */
package unnamed;

public final class Mine extends Vehicle {
	
	// Fuse timing values in 16.16 fixed point
	private final static int fuseStep = (int)((39321600L << 16) / (150 << 16));
	private final static int fuseLength = (int)(((long)fuseStep * (300 << 16)) >> 16);
	public final static int quarterFuse = fuseLength / 4;
	
	public int fuse;
	public int age;
	public Vec3 body;

	private int cellX, cellY;
	
	public Mine(){
		body = new Vec3(0, 0);
                cellX = 0; cellY = 0;
                this.speed = 0;
		this.kind = 1024;
                // Cell index from the offset position: for x+centerOffsetX = 78643200, the long
                // division gives 131072 and the shift gives cell 2.
                cellX = (int)(((long)(x + Level.centerOffsetX) << 16) / 39321600L) >> 16;
                cellY = (int)(((long)(y + Level.centerOffsetY) << 16) / 39321600L) >> 16;
	}
	
	public Mine(Vec3 start){
		this();
		this.copyFrom(start);
	}
	
	public final void attach(ObjectList objs) {
		
		age++;
                cellX = (int)(((long)(x + Level.centerOffsetX) << 16) / 39321600L) >> 16;
                cellY = (int)(((long)(y + Level.centerOffsetY) << 16) / 39321600L) >> 16;
		// From age 6 on, it clears flag 2 on the 3x3 cells when its own cell has it. After a
		// blast, age runs 1..5 without clearing and clears at 6, so a blast's flag lasts five
		// ticks.
		if(age > 5 && (Level.getTileFlags(cellX, cellY) & 2) != 0){
			for(int i=-1; i<=1; i++){
				for(int j=-1; j<=1; j++){
                                    cellX = ((int)(((long)(x + Level.centerOffsetX) << 16) / 39321600L) >> 16) + j;
                                    cellY = ((int)(((long)(y + Level.centerOffsetY) << 16) / 39321600L) >> 16) + i;
                                    Level.clearTileFlags(cellX, cellY, 2);
				}
			}
		}
		
		// Only in this phase does the mine move, because super.attach is skipped once age reaches
		// 20.
		if(age < 20){
			super.attach(objs);
			if(!Level.isFlaggedAt(x, y)){
				for(int i=-1; i<=1; i++){
					for(int j=-1; j<=1; j++){
                                            cellX = ((int)(((long)(x + Level.centerOffsetX) << 16) / 39321600L) >> 16) + j;
                                            cellY = ((int)(((long)(y + Level.centerOffsetY) << 16) / 39321600L) >> 16) + i;
                                            Level.setBlocked(cellX, cellY, true);
					}
				}
			}
		}
		else{
			// After that the fuse grows by fuseStep each tick and detonates when it passes fuseLength,
			// about 300 ticks.
			fuse += fuseStep;
			
			// quarterFuse/4 is 4915200, first passed on the 19th fuse tick (19*262144 = 4980736).
			if(fuse > quarterFuse / 4 && Level.isFlaggedAt(x, y)){
				for(int i=-1; i<=1; i++){
					for(int j=-1; j<=1; j++){
                                            cellX = ((int)(((long)(x + Level.centerOffsetX) << 16) / 39321600L) >> 16) + j;
                                            cellY = ((int)(((long)(y + Level.centerOffsetY) << 16) / 39321600L) >> 16) + i;
                                            Level.setBlocked(cellX, cellY, false);
					}
				}
			}
			// First passed on the 301st fuse tick. Resetting age and fuse brings back the 20-tick
			// moving phase and the flag clearing at age 6.
			if(fuse > fuseLength){
				for(int i=-1; i<=1; i++){
					for(int j=-1; j<=1; j++){
                                            cellX = ((int)(((long)(x + Level.centerOffsetX) << 16) / 39321600L) >> 16) + j;
                                            cellY = ((int)(((long)(y + Level.centerOffsetY) << 16) / 39321600L) >> 16) + i;
                                            Level.setBlocked(cellX, cellY, true);
					}
				}
				fuse = 0;
				age = 0;
				GameScreen.shakeTimer = 8;
				GameUtils.vibrate();
				for(int i=-1; i<=1; i++){
					for(int j=-1; j<=1; j++){
                                            cellX = ((int)(((long)(x + Level.centerOffsetX) << 16) / 39321600L) >> 16) + j;
                                            cellY = ((int)(((long)(y + Level.centerOffsetY) << 16) / 39321600L) >> 16) + i;
                                            Level.setTileFlags(cellX, cellY, 2);
					}
				}						
			}
		}
		// Falls from 0 toward -tileSize as fuse nears fuseLength: at half fuse (39321600) it is
		// -tileSize/2, and it is 0 again after a blast.
		body.x = -(fuse * Level.tileSize) / fuseLength;
		body.y = body.x;
	}
}
