/*
 * Empty type that live-view lens data is cast to.
 */
package com.fenrovex.eos;

public final class LensInfoData {
}
