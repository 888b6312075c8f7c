/*
 * Empty final class with no members or behavior.
 */
package com.fenrovex.eos;

public final class EOSMarker {
}
