package unnamed;

public final class Tower extends Vehicle {
	
	public Tower(Vec3 start) {
		this();
		this.copyXY(start);
	}

	private Vec3 range = new Vec3();

  public Tower() {
    speed = 1638400;
    this.kind = 512;
  }

  /**
   * Halts, with reason 1, every vehicle of kinds 1, 2, 4 and 8 within 600.0.
   */
  public final void attach( ObjectList objs ) {
    super.attach( objs );
    for( int i = 0; i < objs.size(); i++ ) {
      Object tmp = objs.get( i );
      if( tmp instanceof Vehicle) {
        //-- Find vehicles of the listed kinds.
        Vehicle v = ( Vehicle ) tmp;
        if( v.kind == 2 || v.kind == 4 || v.kind == 1 || v.kind == 8 )
        {
          this.range.copyFrom( v );
          this.range.subtract( this );
          
          //-- Halt vehicles within range.
          if( this.range.length() < 39321600 )
          {
            v.halt( 1 );
          }
        }
      }
    }

    //-- Spawn an effect each time the countdown runs out.
    if ( this.frameCountdown < 0 ) {
      GameScreen2.spawnEffect(this.x, this.y, 8, 1);
      this.frameCountdown = 15;
    }
  }
}
