public final class MersenneTwister
{
 private int[] mt;
 private int mtIndex;
 private int[] mag01;
 
 public MersenneTwister()
 {
  seed(4357);
 }

 /**
  * constructor using a given seed
  */
 public MersenneTwister(int seed_)
 {
  seed(seed_);
 }

 /**
  * set seed to a given value
  */
 private void seed(int seed)
 {
  mt = new int[624];
  mt[0] = seed;
  mtIndex = 1;
  while(mtIndex < 624)
  {
   // Each word is the previous one times 69069, wrapping modulo 2^32.
   mt[mtIndex] = 69069 * mt[mtIndex-1];
   mtIndex++;
  }

  // lookup table to avoid a branch
  mag01 = new int[2];
  mag01[0] = 0x0;
  mag01[1] = 0x9908b0df;
 }

 /**
  * generate a psuedo-random int value between min and max
  */ 
 public final int nextInt(int min, int max)
 {
  int y;

  // seed leaves mtIndex at 624, so the first call regenerates all 624 words.
  if (mtIndex >= 624)
  {
   int k;
   for (k = 0; k < 227; k++)
   {
    y = (mt[k] & 0x80000000) | (mt[k + 1] & 0x7fffffff);
    mt[k] = mt[k + 397] ^ (y >>> 1) ^ mag01[y & 0x1];
   }
   for (; k < 623; k++)
   {
    y = (mt[k] & 0x80000000) | (mt[k + 1] & 0x7fffffff);
    mt[k] = mt[k + (397 - 624)] ^ (y >>> 1) ^ mag01[y & 0x1];
   }
   y = (mt[623] & 0x80000000) | (mt[0] & 0x7fffffff);
   mt[623] = mt[396] ^ (y >>> 1) ^ mag01[y & 0x1];
   mtIndex = 0;
  }

  y = mt[mtIndex++];
  y ^= (y >>> 11);
  y ^= (y << 7) & 0x9d2c5680;
  y ^= (y << 15) & 0xefc60000;
  y ^= (y >>> 18);

  // The result lies in min..max inclusive; max - min + 1 of zero throws ArithmeticException, and
  // nextInt(1, 1) always gives 1.
  return Math.abs(y % (max - min + 1)) + min;
 }
}
