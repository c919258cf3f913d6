/*
 * Names the two layer kinds, image and text, as plain enum constants.
 */
package us.quasatro.canvas;

/**
 * Kinds of layers; text layers are made by the text tool.
 */
public enum LayerType {

    image,
    text

}
