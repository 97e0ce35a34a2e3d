package selsano.view.misc;

/**
 * Empty final class with no members; nothing here creates or reads it.
 */
public final class Placeholder {
}
