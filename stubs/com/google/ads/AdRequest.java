/*
 * Stand-in for the old AdMob SDK's AdRequest, which no registry serves. It carries no targeting
 * and reaches no ad network; it only lets the app's Ad wrapper build its request.
 */
package com.google.ads;

public class AdRequest {

    public AdRequest() {
    }

    public void addTestDevice(String deviceId) {
    }
}
