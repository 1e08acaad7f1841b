/*
 * Plain holder pairing a float value with a long timestamp, both public and zero by default.
 */
package unnamed;

public class Reading {
    public float value;
    public long timestamp;
}
