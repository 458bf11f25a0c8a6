import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class EnemySprites
{

  /**
   * Template filled by the constructor; before one is built, no pixel matches either key colour
   * and recolor returns all zeros.
   */
  private static int[] sprite=new int[81];
  private static float[] hsv=new float[3];

   EnemySprites()
	{
	  try
	  {
       InputStream im = getClass().getResourceAsStream("/enemy.rgb"); 
	   DataInputStream disf = new DataInputStream(im);
       for(int i=0;i<sprite.length;i++){ sprite[i]=disf.readInt();}
       im.close(); 		
	  } 
	  catch (IOException ex)  
	  {  
       throw new RuntimeException("Unable to load Enemy: " + ex);  
      }                                                    
	}  
  
  public static int[] recolor(int red, int green, int blue)
  {
  // Opaque base colour, with each channel masked to 8 bits.
  int rgb=((0xFF & red)<<16)|((0xFF & green)<<8)|(0xFF & blue)|(0xFF<<24);
  int width=9,height=9;  
  int[] copy =new int[width*height];
  float[] hsvc=hsv;

  // RGB to HSV
  float h=0.0f;
  float _s_=0.0f;
  int max = Math.max(red, Math.max(green, blue));
  int i = max - Math.min(red, Math.min(green, blue));
  float v = max / 255.0f;
  if(max > 0) _s_ = (float)i / max;
  if(i > 0)
    {
     float _rr_ = (float)(max - red) / i;
     float _gg_ = (float)(max - green) / i;
     float _bb_ = (float)(max - blue) / i;
     float f;
     if(red == max) f = _bb_ - _gg_;
     else if(green == max) f = _rr_ - _bb_ + 2.0f;
     else f = _gg_ - _rr_ + 4.0f;
     if(f < 0.0f) f += 6.0f;
     h = f / 6.0f;
    }
  // hsvc writes into the shared static hsv, which the lines below read back.
  if(hsvc == null) hsvc = new float[3];
  hsvc[0] = h;
  hsvc[1] = _s_;
  hsvc[2] = v;

  // HSV back to RGB, slightly darker
  float hue=hsv[0];
  float sat=hsv[1];
  // Value drops by 0.1 for the shade: a top channel of 200 gives 0.784, then 0.684, then 175 after
  // scaling by 256.
  float s2=hsv[2]-0.1f;
  float sector=6.0f*hue%6.0f;
  int p1=(int)sector;
  float frac=sector-p1;
  float p2=(1.0f-sat)*s2;
  float p3=(1.0f-sat*frac)*s2;
  float p4=(1.0f-sat*(1.0f-frac))*s2;
  float r_=0.0f,g_=0.0f,b_=0.0f;
  switch (p1)
   {
    case 0:
     r_=s2;
     g_=p4;
     b_=p2;
     break;
    case 1:
     r_=p3;
     g_=s2;
     b_=p2;
     break;
    case 2:
     r_=p2;
     g_=s2;
     b_=p4;
     break;
    case 3:
     r_=p2;
     g_=p3;
     b_=s2;
     break; 
    case 4:
     r_=p4;
     g_=p2;
     b_=s2;
     break;
    case 5:
     r_=s2;
     g_=p2;
     b_=p3;
     break;
   }
  // Channels are scaled by 256 and capped at 255.
  int s3=((0xff & Math.min(round(r_*256.0f),255))<<16)|
  ((0xff & Math.min(round(g_*256.0f),255))<<8)|
  (0xff & Math.min(round(b_*256.0f),255))|(0xFF<<24);

  // Light grey pixels take the base colour and darker grey the shade; all others stay 0.
  for(int s=0;s<sprite.length;s++){
   if(sprite[s]==0xffbfbfbf)
    copy[s]=rgb;
   if(sprite[s]==0xffadadad)
    copy[s]=s3;
  }
  return copy;
 }
 
 private static int round(double a){ return (int)Math.floor(a+0.5D);}
 
}
