/*
 * Thirteen blend modes whose declaration order is their native number: ImageLayer sends ordinal()
 * and reads values()[int], so inserting or reordering constants changes the mode each stored
 * number means.
 */
package us.quasatro.canvas;

/**
 * How a layer's colours mix with what lies below it; passed to native code by position.
 */
public enum BlendMode {

    normal,
    darken,
    plus_darker,
    multiply,
    color_burn,
    lighten,
    plus_lighter,
    screen,
    color_dodge,
    overlay,
    soft_light,
    hard_light,
    difference

}
