/*
 * Plain mutable holder with public fields that start at zero and false.
 */
package ad.bridge;

/** Exposure state of a list item: when its view attached, whether it was reported, its index. */
public class ExposureItem {
    public long explosureTime;
    public boolean isExplosured;
    public int position;
}
