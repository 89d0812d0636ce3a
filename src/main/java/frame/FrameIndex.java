/*
 * Being static, the index holds one chosen frame for the whole process.
 */
package frame;

/**
 * Position in MainActivity.frames of the frame chosen on the launcher.
 */
public class FrameIndex {
    public static int index;
}
