/*
 * Plain holder with public mutable fields and no constructor, so all three fields stay null until
 * they are set.
 */
package video;

/**
 * One clarity (resolution) of a video for the player's clarity list: its address, the label shown
 * to the user and its dpi key.
 */
public class ClarityOption {
    public String url;
    public String dpiDes;
    public String dpi;
}
