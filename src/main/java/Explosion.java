/*
 * Plays a 13-frame 20×20 explosion read from /exp.rgb into a static frame strip. advance moves on
 * one frame after 50 ms and clears alive after the last, draw shows the current frame while alive,
 * and restart rewinds an existing instance so callers can reuse it.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Explosion
{
 private static int[] frames = new int[20*20*13];
 private int frameIndex;
 private static int frameDelay = 50;
 private long lastFrameTime;
 private int x,y;
 boolean alive;

 Explosion(int startX, int startY)
  {
   // Each new instance reads the whole resource into the shared array again.
   LoadFrames();
   frameIndex=0;
   lastFrameTime = System.currentTimeMillis();
   alive=true;   
   x=startX;y=startY;
  }

 final void restart(int startX, int startY)
    {
     frameIndex=0;
     lastFrameTime = System.currentTimeMillis();
     alive=true;   
     x=startX;y=startY;
    }

 private void LoadFrames()
  {
   try
    {
     DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/exp.rgb"));
     for(int i=0;i<frames.length;i++){ frames[i]=stream.readInt(); } 
     stream.close();
    }
   catch(IOException e)
   {
    throw new RuntimeException("Unable to load explosions: " + e);
   }
  }

 public final void advance()
  {
   if(System.currentTimeMillis()-lastFrameTime > frameDelay)
   {
    // frames.length / 400 - 1 is 12, the last frame's index.
    if (frameIndex < (frames.length / (20*20)-1))
     frameIndex++; else alive=false;
    lastFrameTime = System.currentTimeMillis();
   }
  }

 public final void draw(Graphics gr)
  {
   if(!alive) return;
   // Frame n starts at n*400; it is drawn shifted 5 pixels up and left of x,y.
   GraphicsUtil.drawRGBSafe(gr,frames, frameIndex * (20*20), 20, x-5, y-5, 20, 20, true);
  }
}
