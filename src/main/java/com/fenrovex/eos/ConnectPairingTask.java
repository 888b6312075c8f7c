/*
 * Sends a connection request to the ImageLink controller for this device. Each run first sends a
 * status request. It then sends a connect request (request code 3) only when the controller state
 * is neither 3 nor 4 and a service is bound. The request carries the first local network address,
 * a fixed subnet mask, the device nickname, "Android" and device type 1. DetectorTask posts this
 * task to the main looper after starting camera detection.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Task posted to the main looper to request a connection.
 */
public final class ConnectPairingTask implements Runnable {

    @Override
    public final void run() {
        final ImageLinkController ctrl = ImageLinkController.INSTANCE;

        ctrl.sendStatusRequest();

        // check device connection
        if (
            ctrl.state != 3 &&
            ctrl.state != 4 &&
            null != ctrl.service) {

            CameraUtils.loadNetworkAddresses(ctrl.context);
            final String[] addresses = CameraUtils.addresses;
            // The whole address list is stored on the controller, even when it is empty and no
            // request follows.
            ctrl.appInfo = addresses;

            // get connector ip address
            if (addresses.length != 0) {
                final String ipAddress = addresses[0];
                if (ipAddress != null) {
                    final String nickName = CameraUtils.getNickName(ctrl.context);
                    // device type is fixed.
                    final int deviceType = 1;
                    final ImageLinkService.ConnectRequestParametor connParam =
                        new ImageLinkService.ConnectRequestParametor(ipAddress, "255.255.255.0", nickName, "Android", deviceType);
                    final Boolean debug = ImageLinkController.DEBUG;
                    debug.booleanValue();
                    // The response is handled by a DefaultResponseListener; only the immediate
                    // return code decides the state change below.
                    final int result = ctrl.sendRequest(3, connParam, new DefaultResponseListener(), null);
                    if (0 == result) {
                        // Moving to state 3 makes the guard above skip further connect requests on
                        // later runs until something else changes the state.
                        ctrl.state = 3;
                    }
                    debug.booleanValue();
                }
            }
        }
    }

} // end of class
