/*
 * Mutable integer 2D point with value equality on x and y, and scaling that truncates toward zero.
 */
package unnamed;

public class Point2 {

    public Point2(int i, int j)
    {
        x = i;
        y = j;
    }

    /**
     * Each coordinate is divided as a double and cast back, truncating toward zero, so (7, -7)
     * divided by 2 gives (3, -3). A zero coordinate stays 0 without dividing. With d of 0, nonzero
     * coordinates become Integer.MAX_VALUE or MIN_VALUE from the infinite quotient.
     */
    public Point2 divide(double d)
    {
        int i = 0;
        int j = x != 0 ? (int)(((double)x) / d) : 0;
        if(y != 0)
            i = (int)(((double)y) / d);
        return new Point2(j, i);
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    /**
     * Same truncation when scaling up: (3, 5) times 1.5 gives (4, 7).
     */
    public Point2 multiply(double d)
    {
        int i = 0;
        int j = x != 0 ? (int)((double)x * d) : 0;
        if(y != 0)
            i = (int)((double)y * d);
        return new Point2(j, i);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null || getClass() != obj.getClass())
            return false;
        Point2 point = (Point2)obj;
        if(x != point.x)
            return false;
        else
            return y == point.y;
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals; for example, (1, 2) hashes to 33.
        return 31 * x + y;
    }

    @Override
    public String toString()
    {
        return (new StringBuilder()).append("Point(").append(x).append("/").append(y).append(")").toString();
    }

    /**
     * Both fields are public and mutable, so a Point2 used as a hash key must not change while
     * stored.
     */
    public int x;
    public int y;

}
