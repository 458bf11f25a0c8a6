/*
 * Draws text with a 10×10 bitmap font held in one static table of 59 glyphs, space through 'Z',
 * read once from a resource. A label instance copies its string's glyphs into its own pixel
 * buffer, which setColor recolours and render draws, either at once or animated as a typewriter
 * reveal or an alpha fade in or out. drawString, wrap and drawWrapped work straight from the
 * static table: wrap inserts line breaks, and drawWrapped draws one screen page and returns where
 * the next page begins.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{
 int effect;
 private int[] pixels;
 private int x,y,width,height;
 private int color=0xffffffff,offset=0,delay;
 int speed;
 boolean done,loop=false;
 /**
  * Flat glyph table: 100 ints per glyph in row-major 10×10 order, glyph n being character 32+n, so
  * 5900 ints hold the 59 glyphs up to 'Z'.
  */
 private static int[] font=new int[590 * 10];
 /**
  * Shared by all instances and set only after a complete load, so later constructors skip the
  * read.
  */
 private static boolean isLoaded=false;
 private long lastTime=0;
 int textLength;
 
 BitmapFont(int _x, int _y, String st)
 {
  if(!isLoaded) LoadGlyphs();
  x=_x;y=_y;
  int len = st.length();
  // Each character takes 100 ints; characters outside space..'Z' keep all-zero pixels, so they
  // render as blank 10-pixel cells.
  pixels = new int[len*100];     
  for (int i=0; i<len; i++) 
	{
     // Upper-casing folds 'a'..'z' into the table's range; e.g. 'b' becomes 'B' (66) and copies
     // glyph 34 from offset 3400.
     char ch = Character.toUpperCase(st.charAt(i));
     if(ch >= 32 && ch <= 'Z') 
     System.arraycopy(font,(ch - 32)*100,pixels, i*100,100);
	}   
     effect=0; delay=0; done=false; speed=8;height=10; 
     // Pixel width is 10 per character, e.g. 5 characters give 50; together with height it bounds
     // contains.
     width=pixels.length/100 * 10;
 }

 BitmapFont()
  {
   if(!isLoaded) LoadGlyphs();
   x=0;y=0;
  }

 private void LoadGlyphs() 
  {
   try
    {                                   
       InputStream is = getClass().getResourceAsStream("/font_c.rgb"); 
       DataInputStream stream = new DataInputStream(is);
       // Reads exactly font.length big-endian ints; a short resource ends in EOFException, which
       // the catch turns into a RuntimeException.
       for(int i=0;i<font.length;i++){ font[i]=stream.readInt();}
       is.close(); 
    }                               
   catch (IOException ex)
    {
     throw new RuntimeException("Unable to load Font: " + ex);
    }
   isLoaded=true;
  }

 final void setColor(int _color)
  {
   if(_color==color)return;
   for(int i=0;i<pixels.length;i++)
    {
     // Every pixel not equal to 0 becomes exactly _color, alpha byte included, so the fades in
     // render set opacity through the top byte of the colour passed here.
     if(pixels[i]!=0x00000000) pixels[i]=_color;
    }
   color=_color;
  }


 private static void drawChar(Graphics gr, char ch, int X, int Y) 
  {
    int index;
    int width = 10;

    ch = Character.toUpperCase(ch);
    // Characters outside space..'Z' draw nothing, though drawString still advances 10 pixels for
    // them.
    if (ch <32 || ch>'Z')return;
    index = ch - ' ';
    GraphicsUtil.drawRGBSafe(gr, font, index*100, width,X,Y, 10, 10, true);
  }

 public final void drawString(Graphics gr, int X, int Y, String str)
  {
   int len = str.length();
   for (int i=0; i<len; i++) { drawChar(gr, str.charAt(i), X+(i*10), Y); }
  }

 final void render(Graphics gr)
    {
     // Effect 0 draws every glyph at once; codes other than 0, 1, 2 and 5 draw nothing.
     if(effect==0) 
      {  for(int r=0;r<pixels.length/100;r++)
      	 { 
      	  gr.drawRGB(pixels, r*100, 10, x+r*10,y,10,10, true);
   		 } 
		return;
      }
     else
      switch(effect)
      {
      case 5:
       // Each animation step waits until more than delay ms have passed since the previous one.
       if(System.currentTimeMillis()-lastTime > delay)  
        { offset++;
          // Reveals one more glyph per step; after passing the glyph count offset wraps to 0 and
          // done is set, so a 3-character label shows 1, 2, 3, then no glyphs before starting
          // over.
          if (offset>pixels.length/100) { offset=0; done=true; }
          lastTime = System.currentTimeMillis();
        }
	   for(int d=0;d<offset;d++)
       { 
        gr.drawRGB(pixels, d*100, 10, x+d*10,y,10,10, true);
       }
      break;
      case 1:
       if(System.currentTimeMillis()-lastTime > delay)
       {
        int c1 = color&0x00ffffff;
        // With speed 8 from 0 the alpha goes 8, 16 … 248, and the 32nd step's 256 is clamped to
        // 255.
        offset+=speed;
        // With loop set, the label switches to fade-out starting at full opacity; done is set
        // either way.
        if (offset>=255) { offset=255; if(loop)setEffect(2,delay); 
		done=true; }
        setColor((offset&255)<<24|c1);
        lastTime=System.currentTimeMillis();
       }
       for(int d=0;d<pixels.length/100;d++)
        {gr.drawRGB(pixels,d*100,10,x+d*10,y,10,10,true);}     
      break;
      case 2:
       if(System.currentTimeMillis()-lastTime > delay)
       {
        int c1 = color&0x00ffffff;
        offset-=speed;
        // When alpha would reach 0 it restarts at 255; with loop the hand-over to fade-in resets
        // offset to 0, otherwise done is set.
        if (offset<=0) { offset=255; if(loop)setEffect(1,delay);
        if(!loop)done=true; }
        setColor((offset&255)<<24| c1);
        lastTime=System.currentTimeMillis();
       }
       for(int d=0;d<pixels.length/100;d++)
        {gr.drawRGB(pixels,d*100,10,x+d*10,y,10,10,true);} 
      break;
	  }
    }

 final void setEffect(int p, int time)
  {
   done=false;
   // done is cleared even when p is out of range and nothing else changes.
   if(p < 0 || p >= 8) return;
   delay=time;
   effect=p;offset=0;
   if(p==2){offset=255;}
   else if(p==1){offset=0;}
  }
  
  final boolean contains(int _x, int _y)
  {
  // Strict comparisons exclude the edge pixels; a label made with the no-argument constructor has
  // width and height 0, so it never contains a point.
  if(_x>x && _x<x+width
    && _y>y && _y<y+height)return true;
  else
  return false;
  }
    
    public final int drawWrapped(Graphics g, StringBuffer input, int begin)
    {
        int inputLength = input.length(), currX = 2, currY = 1;
        for(int c=begin;c<inputLength;c++)
        {
         if(input.charAt(c)=='\n')
         {
          currY+=10;
          // The '\n' itself draws nothing, and the +10 below brings the next character back to
          // x=2.
          currX=-8;
         }
         drawChar(g, input.charAt(c), currX, currY);
         currX+=10;
         // Returns the index of the character drawn on the line past screenHeight-11, for use as
         // begin of the next page; -1 means all text fit.
         if(currY>GameConfig.screenHeight-11)return c;
        }
        return -1;
    }

    public final String wrap(String input)
    {
     StringBuffer output = new StringBuffer(input);
     // Characters per line, one cell short of the screen; e.g. a 240-pixel width gives 23.
     int maxWidth = GameConfig.screenWidth/10-1;
     
     int lastSpace = -1;
     int lastBreak = 0;
     int c = 0;
     for(;c<output.length();c++)
      {
       if(output.charAt(c)==' ')
        {
         lastSpace = c;
        }
       if(output.charAt(c)=='\n')
        {
         lastSpace = -1;
         lastBreak = c;
        }
       // Fires when the current line exceeds maxWidth characters: with maxWidth 23 and lastBreak 0
       // that is at c=23; the last space becomes the break, or with no space a newline is inserted
       // before c.
       if(c>(lastBreak+maxWidth-1))
        {
         if(lastSpace!=-1)
         {
          output.setCharAt(lastSpace,'\n');
          lastBreak = lastSpace+1;
          lastSpace = -1;
         }
         else
         {
          output.insert(c,'\n');
          lastBreak = c;
         }
        }
      }
      // c now equals the final length, counting inserted newlines.
      textLength=c;
      return output.toString();
    }

}
