package unnamed;

public final class Spawner extends Vec3 implements Entity, StateListener {
	
	/**
	 * All these are in 16.16 fixed point and are computed once when the class loads from
	 * GameScreen2 values, so those must be set by then.
	 */
	public static final int spawnOffset = (int)(39321600L * (int)((((long)GameScreen2.spawnScale) << 16) / GameScreen2.swingMinScale) >> 16); // Height offset for held vehicles
	private static final int step = GameScreen2.phaseStepScale; // Phase change per step
	private static final int swingStep = (int)((((long)(int)((39321600L << 16) / GameScreen2.swingDivisor)) * GameScreen2.swingMaxScale) >> 16); // Power change per step
	private static int swingMin = (int)((39321600L << 16) / GameScreen2.swingMinScale); // Lowest launch power
	private static int swingMax = (int)((39321600L << 16) / GameScreen2.swingMaxScale); // Highest launch power
	
	private Vec3 probe = new Vec3(); // Used for performing calculations 
	private int tickCount;
	public int swing = swingMin;
	
	private boolean active = false; // True while holding a controlled vehicle
	private ObjectList pending = new ObjectList(); // Held vehicles
	public int phase; // Launch angle
	
	private int kind;
	private boolean[] keys = new boolean[5]; 
	private boolean wasHeld = false; // True while the launch key is held
	private boolean ready;


	public Spawner(Vec3 start) {
		super(start);
		kind = 2048;
		wasHeld = false;
		this.ready = true;
	}

	public final int getState() {
		return this.kind;
	}

	public final boolean isAlive() {
		return true;
	}

	public final boolean isActive() {
		return active;
	}
	
	public final void onSelected(int key, boolean pressed) {
		keys[key] = pressed;
	}
	
	public final void onCancel(){
		for(int i = 0; i < keys.length; i++){
			keys[i] = false;
		}
	}
	
	public final void attach(ObjectList objs){
		
		// Every fifth tick, pick up nearby vehicles
		if(++tickCount % 5 == 0){
			for(int i=0; i<objs.size(); i++){
				Object dup = objs.get(i);
				if(dup instanceof Vehicle){
	
					Vehicle v = (Vehicle)dup;
					if(v.kind == 2 || v.kind == 4 || v.kind == 1 || v.kind == 8)
					{
						probe.copyFrom(v);
						probe.subtract(this);
						// What it holds already, or has just thrown, is not picked up again.
						if(v.enabled && !v.trailing && probe.length() < 39321600)
						{	
							// Move the vehicle into the held list and place it above the spawner
							v.setEnabled(false);
							pending.add(v);
							v.set(this.x, this.y, this.z + spawnOffset);
							if(v instanceof Spinner){
								((Spinner)v).onCancel();
								v.setEnabled(false);
								// Holding a Spinner makes this spawner the active key listener
								// until the vehicle is launched.
								this.active = true;
								GameScreen2.activeListener = this;							
							}
							v.canMove = false; // Prevent immediate movement
						}
					}
				}
			}
		}

		if(active){
			// keys[4] charges the launch: power climbs by swingStep and wraps back to swingMin
			// once past swingMax.
			if(keys[4]){
				if(!wasHeld){
					swing = swingMin;
					wasHeld = true;
				}
				swing += swingStep;
				if(swing > swingMax) swing = swingMin;
			}
			else if(wasHeld){
				wasHeld = false;
				ready = true;
				if(pending.size() > 0){
					
					// Release the first held vehicle
					Vehicle launched = (Vehicle)pending.first();
					
					// The vehicle is reset above the spawner because it may have moved while held.
					launched.set(this.x, this.y, this.z + spawnOffset);
					if(launched instanceof Spinner){
						// Key control passes back to the launched Spinner, and this spawner's keys
						// are cleared so the next press does not relaunch.
						GameScreen2.activeListener = ((StateListener)launched);
						((StateListener)launched).onCancel();
						launched.setEnabled(true);
						this.onCancel();
					}
					launched.canMove = true;
					launched.setEnabled(true);
					
					// Launch velocity from the current angle and power
					
					int nx = GameUtils.sinFixed(phase + GameScreen2.phaseOffset);
					int ny = GameUtils.sinOffset(phase + GameScreen2.phaseOffset);
					// x and y come from the angle scaled by power, 16.16 products shifted back by
					// 16; z is the full power.
					launched.velocity = new Vec3((int)((((long)nx * swing) >> 16)), -(int)((((long)ny * swing) >> 16)), swing);
	
                    launched.frameCountdown = 40;
                    launched.markTime = launched.z;
					launched.trailing = true;
					
					pending.remove(launched);
					launched.setWanderAngle(phase);
					// Shake the screen and vibrate
					GameScreen.shakeTimer = 8;
					GameUtils.vibrate();
					swing = swingMin;
				}
			}
			else if(ready){
				phase += step;
				phase %= GameScreen2.phaseWrap;
				if(phase < 0) phase -= GameScreen2.phaseWrap;
			}
		}
		// Once nothing is held the spawner returns to idle and stops taking input.
		if(pending.size() == 0){
			ready = true;
			active = false;
			return;
		}
		
		if(tickCount % 3 == 0){
			GameUtils.nextRandom(4);
		}
		
	}

}
