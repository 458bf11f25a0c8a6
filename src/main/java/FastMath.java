public final class FastMath {
    // 2^44: adding it to a value in [0, 1] leaves round(value * 256) in the low bits
    private final static double ROUND_BIAS = Double.longBitsToDouble(4805340802404319232L);

    /**
     * 257 entries, so index 256, reached when the scaled value rounds up to 1.0, stays in range.
     */
    private final static double[] ASIN_LUT = new double[257], COS_LUT = new double[257];
  
    static {
        for (int i = 0; i < 257; i++) {
            // The angle whose sine is i / 256, built up by halving steps: CLDC 1.1 has no Math.asin.
            double theta = 0, sine = i / 256.0;
            for (double step = Math.PI / 4; step > 1e-17; step /= 2)
                if (Math.sin(theta + step) <= sine) theta += step;
            ASIN_LUT[i] = theta;
            COS_LUT[i] = Math.cos(theta);
        }
    }

    public static double atan2(final double y, final double x) {
        final double h = x * x + y * y;
        // The bit test rejects zero and subnormal h, so atan2(0, 0) returns NaN rather than an
        // angle.
        if (Double.isNaN(h) || Double.doubleToLongBits(h) < 4503599627370496L) {
            return Double.NaN;
        }
        final boolean yNeg = y < 0, xNeg = x < 0;

        double absY = yNeg ? -y : y, absX = xNeg ? -x : x;
        // After the swap absY never exceeds absX, so the normalised ty is at most about 0.707 and
        // the table index at most 181.
        final boolean steep = absY > absX;
        double t;
        if (steep) {
            t = absX;
            absX = absY;
            absY = t;
        }
        
        // fast inverse square root of h, refined by one Newton step
        final long bits = 6910469410427058090L - (Double.doubleToLongBits(h) >> 1);
        t = Double.longBitsToDouble(bits);
        t *= 1.5D - h * 0.5D * t * t;
        double tx = absX * t, ty = absY * t;
        t = ty + ROUND_BIAS;
        final int index = (int)Double.doubleToLongBits(t);
        t -= ROUND_BIAS;
        final double diff = ty * COS_LUT[index] - tx * t;
        final double d2 = diff * diff;
        t = ASIN_LUT[index];
        // (6 + d2) * diff / 6 expands to diff plus diff cubed over six.
        t += (6.0D + d2) * diff * 0.16666666666666666D;
        if (steep) // adjust for having swapped x and y initially
            t = Math.PI / 2.0 - t;
        if (xNeg) // adjust for being in left hemisphere
            t = Math.PI - t;
        if (yNeg) // adjust for being in bottom hemisphere
            t = -t;
        return t;
    }
}
