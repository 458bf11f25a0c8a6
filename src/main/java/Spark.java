/**
 * Holds one shell's state: its angle on the 1024-step circle, its age, and a position derived from
 * them, starting at the centre.
 */
public final class Spark
{
 int posX,posY,age;
 public int speed=1;
 public int angle;
 public boolean active=true,visible=true;
 public int frame=1;
 
 Spark (int angle_)
 {
  angle=angle_;          
  age=0;
  posX=posY=frame;
  posX=GameConfig.centerX+age*BunkerCanvas.sinTable[(angle+256)&1023]/1024;
  posY=GameConfig.centerY+age*BunkerCanvas.sinTable[angle]/1024;
 }
}
