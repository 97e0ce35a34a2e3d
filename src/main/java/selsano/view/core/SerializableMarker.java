/*
 * Empty serializable class with no fields; SelsanoApp creates one in onCreate.
 */
package selsano.view.core;

import java.io.Serializable;

public final class SerializableMarker implements Serializable {

}
