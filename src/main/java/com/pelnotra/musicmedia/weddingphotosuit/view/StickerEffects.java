/*
 * Static colour effects for image views, numbered 0 to 10 so a caller can pick one by position.
 * Each builds a ColorMatrix and sets it as the view's colour filter, replacing any earlier effect,
 * and effect 0 removes the filter. Only how the view draws changes, never the drawable itself.
 */
package com.pelnotra.musicmedia.weddingphotosuit.view;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Colour effects for the editor's image views. Effect 0 is the original image.
 */
public class StickerEffects {

    // Matrix rows are R, G, B, A: four channel weights plus an offset (0-255).
    private static void apply(ImageView view, ColorMatrix matrix) {
        // setColorFilter replaces the previous filter rather than combining with it, so effects
        // never stack.
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    private static void scale(ImageView view, float red, float green, float blue) {
        ColorMatrix m = new ColorMatrix();
        // Alpha keeps a scale of 1, so only colour changes. Results above 255 are clamped; for
        // example, red 230 times 1.2 gives 276, shown as 255.
        m.setScale(red, green, blue, 1);
        apply(view, m);
    }

    private static void saturate(ImageView view, float saturation) {
        ColorMatrix m = new ColorMatrix();
        // A saturation of 0 gives grey from a weighted sum of the channels, 1 leaves colours as
        // they are, and values above 1 push colours further away from that grey.
        m.setSaturation(saturation);
        apply(view, m);
    }

    public static void applyEffect0(ImageView view) {
        view.clearColorFilter();
    }

    // Grey
    public static void applyEffect1(ImageView view) {
        saturate(view, 0);
    }

    // Sepia
    public static void applyEffect2(ImageView view) {
        // The red and green rows sum to more than 1, so bright pixels clip: white gives red about
        // 345 and green about 307, both shown as 255, and blue about 239.
        apply(view, new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0}));
    }

    // Invert
    public static void applyEffect3(ImageView view) {
        // Each channel becomes 255 minus itself; for example, red 200 becomes 55.
        apply(view, new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0}));
    }

    // Warm: more red, less blue
    public static void applyEffect4(ImageView view) {
        scale(view, 1.2f, 1.05f, 0.8f);
    }

    // Cool: less red, more blue
    public static void applyEffect5(ImageView view) {
        scale(view, 0.8f, 1.05f, 1.2f);
    }

    // Vivid saturation
    public static void applyEffect6(ImageView view) {
        saturate(view, 1.8f);
    }

    // Brighter
    public static void applyEffect7(ImageView view) {
        apply(view, new ColorMatrix(new float[]{
                1, 0, 0, 0, 40,
                0, 1, 0, 0, 40,
                0, 0, 1, 0, 40,
                0, 0, 0, 1, 0}));
    }

    // Green tint
    public static void applyEffect8(ImageView view) {
        scale(view, 0.85f, 1.25f, 0.85f);
    }

    // Hue rotation: each channel takes the next one's value (R <- G, G <- B, B <- R)
    public static void applyEffect9(ImageView view) {
        apply(view, new ColorMatrix(new float[]{
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0}));
    }

    // High contrast: scale by 1.5 around mid grey (128 - 1.5 * 128 = -64)
    public static void applyEffect10(ImageView view) {
        apply(view, new ColorMatrix(new float[]{
                1.5f, 0, 0, 0, -64,
                0, 1.5f, 0, 0, -64,
                0, 0, 1.5f, 0, -64,
                0, 0, 0, 1, 0}));
    }
}
