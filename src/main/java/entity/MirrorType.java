package entity;

/**
 * The two lists of the mirror tool: flat mirrors and 3D ones.
 */
public enum MirrorType {
    TWO_D, THREE_D
}
