/*
 * Empty final class; it declares no fields or methods.
 */
package com.fenrovex.eos;

public final class PictureInfo {

}
