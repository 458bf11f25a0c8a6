/*
 * Produces recoloured copies of the 9×9 enemy sprite. The constructor reads the base sprite's 81
 * ints into a static array, which has to happen before recolor is of use; recolor returns a new
 * array in which the base's light-grey pixels take the requested opaque colour and its darker-grey
 * pixels a darker shade of it, every other pixel staying 0.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class EnemySprites
{

  private static int[] sprite=new int[81];
  private static float[] hsv=new float[3];

   EnemySprites()
	{
	  try
	  {
       InputStream is = getClass().getResourceAsStream("/enemy.rgb"); 
	   DataInputStream stream = new DataInputStream(is);
       for(int i=0;i<sprite.length;i++){ sprite[i]=stream.readInt();}
       is.close(); 		
	  } 
	  catch (IOException ex)  
	  {  
       throw new RuntimeException("Unable to load Enemy: " + ex);  
      }                                                    
	}  
  
  public static int[] recolor(int red, int green, int blue)
  {
  // Requested colour, fully opaque.
  int rgb=((0xFF & red)<<16)|((0xFF & green)<<8)|(0xFF & blue)|(0xFF<<24);
  int width=9,height=9;  
  int[] copy =new int[width*height];

  // RGB to HSV
  float h=0.0f;
  float saturation=0.0f;
  int max = Math.max(red, Math.max(green, blue));
  int delta = max - Math.min(red, Math.min(green, blue));
  float v = max / 255.0f;
  if(max > 0) saturation = (float)delta / max;
  if(delta > 0)
    {
     float redc = (float)(max - red) / delta;
     float greenc = (float)(max - green) / delta;
     float bluec = (float)(max - blue) / delta;
     float f;
     if(red == max) f = bluec - greenc;
     else if(green == max) f = redc - bluec + 2.0f;
     else f = greenc - redc + 4.0f;
     if(f < 0.0f) f += 6.0f;
     h = f / 6.0f;
    }
  // The values pass through the shared static hsv, which the lines below read back.
  hsv[0] = h;
  hsv[1] = saturation;
  hsv[2] = v;

  // HSV back to RGB, slightly darker
  float hue=hsv[0];
  float sat=hsv[1];
  // Value drops by 0.1: for red 255,0,0 hue is 0, saturation 1, value 1, so the shade is r 0.9, g
  // 0, b 0, rounded from 230.4 to 230, giving 0xFFE60000.
  float shadeValue=hsv[2]-0.1f;
  float sector=6.0f*hue%6.0f;
  int sectorIndex=(int)sector;
  float frac=sector-sectorIndex;
  float p=(1.0f-sat)*shadeValue;
  float q=(1.0f-sat*frac)*shadeValue;
  float t=(1.0f-sat*(1.0f-frac))*shadeValue;
  float r=0.0f,g=0.0f,b=0.0f;
  switch (sectorIndex)
   {
    case 0:
     r=shadeValue;
     g=t;
     b=p;
     break;
    case 1:
     r=q;
     g=shadeValue;
     b=p;
     break;
    case 2:
     r=p;
     g=shadeValue;
     b=t;
     break;
    case 3:
     r=p;
     g=q;
     b=shadeValue;
     break; 
    case 4:
     r=t;
     g=p;
     b=shadeValue;
     break;
    case 5:
     r=shadeValue;
     g=p;
     b=q;
     break;
   }
  // Scaling by 256 can give 256 at full value, so each channel is capped at 255.
  int shade=((0xff & Math.min(round(r*256.0f),255))<<16)|
  ((0xff & Math.min(round(g*256.0f),255))<<8)|
  (0xff & Math.min(round(b*256.0f),255))|(0xFF<<24);

  for(int s=0;s<sprite.length;s++){
   // Only exact matches are replaced, so any other base colour comes out as 0.
   if(sprite[s]==0xffbfbfbf)
    copy[s]=rgb;
   if(sprite[s]==0xffadadad)
    copy[s]=shade;
  }
  return copy;
 }
 
 private static int round(double a){ return (int)Math.floor(a+0.5D);}
 
}
