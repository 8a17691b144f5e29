package com.ironsource.mediationsdk.model;

/** Stand-in for the ad-mediation SDK's placement (the SDK is not available here): its name. */
public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return "placement name: " + placementName;
    }
}
