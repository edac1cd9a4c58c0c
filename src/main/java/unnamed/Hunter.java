package unnamed;

public final class Hunter extends Vehicle {
	
	// Static data used for shared properties
	private static int[][] pushTable = {LevelData.pushRules[4]};
	
	public short frame = 0; // Current animation frame index
	private short frameStep = 1; // Increment direction for animation
	private int tick = 0; // Used to modulate the animation rate
	
	private Vec3 targets = new Vec3();
	
	public Hunter(int kind, Vec3 start){
		pushRules = pushTable;
		frame = 0;
		frameStep = 1;
		tick = 0;
		this.kind = kind;
		this.speed = 3276800;
		this.copyFrom(start);
	}

	public final void attach(ObjectList objs){
		super.attach(objs);
		
		// Determine which animation frame to display
		if((velocity.x != 0 || velocity.y != 0) && !trailing){
			tick++;
			// Advances the frame every third tick, bouncing 0,1,2,1,0 while moving; when still or
			// trailing it stays on frame 1.
			if(tick > 2){
				// Modulate animation frame rate
				tick = 0;
				frame += frameStep;
				if(frame > 2){
					frame = 1;
					frameStep = -1;
				}
				else if(frame < 0){
					frame = 1;
					frameStep = 1;
				}
			}
		}
		else frame = 1;
		
		// Kind 8 halts every kind-2 vehicle within 39321600 (600.0 in 16.16) with reason 2.
		if(kind == 8){
			// Halt nearby vehicles of kind 2
			for(int i=0; i<objs.size(); i++){
				Object obj = objs.get(i);
				if(obj instanceof Vehicle && ((Vehicle)obj).kind == 2){
					targets.copyFrom((Vec3)obj);
					targets.subtract(this);
					if(targets.length() < 39321600) ((Vehicle)obj).halt(2);
				}
			}
		}
	}
	/**
	 * Halts the vehicle and spawns a spark effect
	 * @param haltReason The reason for the halt
	 */
	public final void halt(int haltReason) {
		super.halt(haltReason);
		GameScreen2.addTask( new Spark(128, this) );
	}
}
