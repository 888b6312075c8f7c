/*
 * Empty type that live-view shooting data is cast to.
 */
package com.fenrovex.eos;

public final class ShootingInfoData {
}
