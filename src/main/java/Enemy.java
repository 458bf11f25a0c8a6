/*
 * Models one attacker circling the central turret and moving inward. Its position is polar, an
 * angle in 1024 steps per turn plus a radius in pixels, turned into screen x,y through
 * BunkerCanvas.sinTable scaled by 1024. update runs a timed random choice of movement modes,
 * collide tests live shells against it, and destroy retires it, starting an explosion and adding
 * to the score and the radar's damage; reset readies a used instance again.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy
{
 private int[] sprite;
 /**
  * offset is half the 9-pixel sprite, so x,y is the top-left corner and the sprite is centred on
  * the orbit point.
  */
 private int x,y,offset;
 private int angle,radius;
 private boolean movingRight;
 private int speed;
 private int mode; 
 private int timer;
 /**
  * Counts constructions and numbers each enemy by its index; reset leaves both unchanged.
  */
 private static int spawnCount; 
 private static int liveCount=0; 
 private long lastMoveTime = 0;  
 private int index;
 public boolean visible;
 public boolean active;
 private long lastFrameTime = 0; 
 public static long destroyedCount=0;
 
  Enemy(int slot)
     {
      visible=active=true;
      speed=GraphicsUtil.random.nextInt(1,1);
      angle=GraphicsUtil.random.nextInt(0,1023);
	  radius=GameConfig.radius;
      movingRight=GraphicsUtil.nextBoolean();
      mode=0;
      timer=0;      
      sprite=new int[9*9];
      sprite=EnemySprites.recolor(
          GraphicsUtil.random.nextInt(80,255),
          GraphicsUtil.random.nextInt(80,255),
          GraphicsUtil.random.nextInt(80,255));
      liveCount+=1;
      offset=4;
      x=y=offset;
	  // (angle+256)&1023 reads the table a quarter turn ahead, giving the cosine, and wraps back
	  // into 0..1023.
	  x=GameConfig.centerX-offset+radius*BunkerCanvas.sinTable[(angle+256)&1023]/1024;
	  y=GameConfig.centerY-offset+radius*BunkerCanvas.sinTable[angle]/1024;
      index=spawnCount;
      spawnCount+=1;    
    }

   public final void reset(int slot)
   {   
    visible=active=true;
	speed=GraphicsUtil.random.nextInt(1,1);
	angle=GraphicsUtil.random.nextInt(0,1023);
	radius=GameConfig.radius;
	movingRight=GraphicsUtil.nextBoolean();
	mode=0;
	timer=0;      
	sprite=EnemySprites.recolor(
         GraphicsUtil.random.nextInt(80,255),
         GraphicsUtil.random.nextInt(80,255),
		 GraphicsUtil.random.nextInt(80,255));
	liveCount+=1; 
	offset=4;
	x=offset;y=offset;
	x=GameConfig.centerX-offset+radius*BunkerCanvas.sinTable[(angle+256)&1023]/1024;
	y=GameConfig.centerY-offset+radius*BunkerCanvas.sinTable[angle]/1024;	
   }
  	 
   public final void draw(Graphics gr)
    {
	 int frameRand=index; 
	 if(!active || !visible) return;
     // in mode 4 the enemies flicker through each other's sprites
     if (GameConfig.difficulty==4)
	 {       
	  // A new random sprite is picked only once flickerSpeed ms have passed; between picks slot
	  // MAX_ENEMIES-1-index is drawn.
	  if(System.currentTimeMillis()-lastFrameTime > GameConfig.flickerSpeed)
	   {
        frameRand = GraphicsUtil.random.nextInt(0, spawnCount-1);
        if(frameRand < 0) { frameRand = 0; }
	    lastFrameTime = System.currentTimeMillis();     
	   }
      // Stays in range only while frameRand is at most MAX_ENEMIES-1.
      GraphicsUtil.drawRGBSafe(gr,BunkerCanvas.enemies[GameConfig.MAX_ENEMIES-1-frameRand].sprite, 0, 9, x, y, 9, 9, true);
	 }
	 else
	 { 
      GraphicsUtil.drawRGBSafe(gr,sprite, 0, 9, x, y, 9, 9, true);
	 }
    }
	
    public final void destroy()
    {   
     visible=false;
	 active=false;
     liveCount-=1;
	 destroyedCount+=1;
     // Searches from the end down to index 1, leaving slot 0 for Radar.destroy: the first slot
     // holding a finished explosion is restarted, or the first empty slot gets a new one; if all
     // are busy, no explosion appears.
     for(int i=BunkerCanvas.particles.length-1;i>0;i--)
      {
  	   if(BunkerCanvas.particles[i]!=null && !BunkerCanvas.particles[i].alive)
	     {
	      BunkerCanvas.particles[i].restart(x,y);
    	  break;
	     }
       if(BunkerCanvas.particles[i]==null)
		  {
           BunkerCanvas.particles[i]=new Explosion(x,y);
		   break;
		  }
      }
      if (BunkerCanvas.player.enabled)
	  {
	   // Points scale with distance, e.g. radius 40 at difficulty 2 adds 80.
	   BunkerCanvas.score+=radius*GameConfig.difficulty;
       if(BunkerCanvas.score > 999999) BunkerCanvas.score = 999999;
 	   // Kills at radius 10 or less push Radar.damage toward 48, where Radar.update calls destroy.
 	   if(radius<=10) Radar.damage+=4*GameConfig.difficulty;
      }
    }
	
    public final void collide()
    {  
     if(!active || !visible) return;
     // Scans from the end down to index 1, the same slots Radar.fireShot fills.
     for(int s=BunkerCanvas.shells.length-1;s>0;s--)  
      if(BunkerCanvas.shells[s]!=null)
       if(BunkerCanvas.shells[s].visible && BunkerCanvas.shells[s].active)
        if(GraphicsUtil.squaredDistance(BunkerCanvas.shells[s].posX+1,BunkerCanvas.shells[s].posY+1,x+offset,y+offset) < 36)
   	    { 
 	     BunkerCanvas.shells[s].visible=false;
         BunkerCanvas.shells[s].active=false;
         destroy();
        }
    }
	
    public final void update()
     {
      if(!active) return; 
      // Moves at most once per GameConfig.GameSpeed ms.
      if(System.currentTimeMillis()-lastMoveTime < GameConfig.GameSpeed) return;	
      if(timer<=0)
      {	
	   // A new mode lasts 10 to 30 ticks: t below 50 gives mode 1 (inward), 50 to 95 mode 2
	   // (orbit), above 95 mode 0 (reverse direction).
	   timer=GraphicsUtil.random.nextInt(10,30);
       int t=GraphicsUtil.random.nextInt(0,100);
       if(t<50)
       {
        mode=1;
       }
       else if(t>=45 && t<=95)
       {
        mode=2;
       }
       else
       {
        mode=0;
       }
      }
      if(mode==0)
      {
	   // Mode 0 flips the direction once and zeroes timer, so the next tick picks a new mode.
	   timer=0;  	
       if(movingRight) 
       {
        movingRight=false;
       } else movingRight=true;
      }
      else if(mode==1)
      {
	   radius-=speed;    
       // Reaching radius 10 is destroyed as a kill, which also raises Radar.damage; position is
       // still recomputed below this tick.
       if(radius<=10) destroy(); 
       timer--;
      }
      else if(mode==2)
      {
       if(movingRight) 
       {
        angle+=speed;
        // Keeps angle within 0..1023; moving backward, reaching 0 jumps to 1023.
        if(angle>=1024) angle=0;
       }else{ angle-=speed;
       if(angle<=0) angle=1023;
        }
       timer--;
      }
      x=GameConfig.centerX-offset+radius*BunkerCanvas.sinTable[(angle+256)&1023]/1024;
      y=GameConfig.centerY-offset+radius*BunkerCanvas.sinTable[angle]/1024;
      lastMoveTime = System.currentTimeMillis();
     }
}
