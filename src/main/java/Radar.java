/*
 * Central turret: keeps the aim angle in 1024 steps per turn, draws its base and an aim dot, and
 * fires shells into BunkerCanvas.shells. Enemy.destroy raises the static damage, and update
 * destroys the turret at 48, picks the fire interval from the score while undamaged, and fires
 * when autoFire is on.
 */
import javax.microedition.lcdui.Graphics;

public final class Radar
{
   public boolean enabled=true;
   private int angle = 0;
   private int angleStep;
   /**
    * Shared with Enemy.destroy, which raises it; at 48 or more, update calls destroy.
    */
   public static int damage=0;
   private int radius = 10;  
   private static long lastShot=0;
   public static int shotInterval=250;
   boolean autoFire;
   
   Radar ()
    {
	 // Statics are reset by each new instance, so a new turret starts undamaged with no shot
	 // timing.
	 damage=0;	
     lastShot = 0;
     autoFire=false;
     angleStep=4;
    }
   
   public final void destroy()
    {
     enabled=false;  
     // Slot 0 of particles is kept for this explosion; one still playing is left alone.
     if(BunkerCanvas.particles[0]!=null)
      if(!BunkerCanvas.particles[0].alive)
       {
        BunkerCanvas.particles[0].restart(GameConfig.centerX,GameConfig.centerY);
       }
      if(BunkerCanvas.particles[0]==null)
      {
       BunkerCanvas.particles[0]=new Explosion(GameConfig.centerX,GameConfig.centerY);
      }
    }
   
   public final void update()
    {
     if (!enabled) return;
     if(damage >= 48) destroy();  
	 else
      if (damage==0)
      { 
	   // E.g. score 25000 gives a 150 ms interval; below 10000 the value is left unchanged.
	   if(BunkerCanvas.score>=10000 && BunkerCanvas.score<20000) shotInterval=200;
       else if(BunkerCanvas.score>=20000 && BunkerCanvas.score<30000) shotInterval=150;
       else if(BunkerCanvas.score>=30000 && BunkerCanvas.score<40000) shotInterval=100;
       else if(BunkerCanvas.score>=40000) shotInterval=50;
      }
	 // With autoFire on, shots fire from here, still limited by shotInterval.
	 if(autoFire) fireShot();
     // Lowers the last-shot time by one on each update.
     if(lastShot > 0) lastShot--;
    }

   public final void draw(Graphics gr)
    {   
     if(!enabled) return;
     gr.setColor(0x888888);
     gr.fillArc(GameConfig.centerX - 10, GameConfig.centerY - 10, 20, 20, 0, 360);
     gr.setColor(0x666666);
     gr.fillArc(GameConfig.centerX - 5, GameConfig.centerY - 5, 10, 10, 0, 360);
     gr.setColor(0xd9d9f3);
     // Aim dot 10 pixels from the centre along angle, cosine read a quarter turn ahead.
     gr.fillArc(GameConfig.centerX - 2 + (radius * BunkerCanvas.sinTable[(angle + 256) & 1023])/1024, GameConfig.centerY - 2 + (radius * BunkerCanvas.sinTable[angle])/1024, 4, 4, 0, 360);
    }
 
   public final void setAngle(int newAngle)
	{
	 if(!enabled)return;
	 angle=newAngle;
	}
	
	final void stepForward()
    {
	 angle += angleStep;
     // Wraps past the end, e.g. 1020 + 4 = 1024 becomes 0.
     if(angle >= 1023) angle = 0;
    }
    
    final void stepBackward()
    {
     angle -= angleStep;
     if(angle <= 0) angle = 1023;
    }   
 
   public final void fireShot()
    {
	 if (!enabled) return;	
	 // lastShot is set to the current time on every attempt, even if no shell was free.
	 if(System.currentTimeMillis()-lastShot > shotInterval)
     {  
      // Fills from the end down to index 1: reuses an inactive shell or creates one in an empty
      // slot; with all slots live, nothing fires.
      for(int i=BunkerCanvas.shells.length-1;i>0;i--)
      {
       if(BunkerCanvas.shells[i]!=null && !BunkerCanvas.shells[i].active)  
       {
        // reuse an inactive shell
        Spark shell=BunkerCanvas.shells[i];
        shell.active=true;
        shell.visible=true;
        shell.angle=angle;
        shell.age=0;
        shell.frame=1;
        // With age 0 the shell starts at the centre.
        shell.posX=GameConfig.centerX+shell.age*BunkerCanvas.sinTable[(shell.angle+256)&1023]/1024;
        shell.posY=GameConfig.centerY+shell.age*BunkerCanvas.sinTable[shell.angle]/1024;
        lastShot=shotInterval;
        break;
       }
       if(BunkerCanvas.shells[i]==null)
       {
        BunkerCanvas.shells[i]=new Spark(angle);
        lastShot=shotInterval;
        break;
       }
      }
     // Replaces the shotInterval stored above; the next interval check measures from this time.
     lastShot = System.currentTimeMillis();
	 }
    }
}
