// Stand-in for the platform's mobile device location.
package kd.bos.entity;

public class MobLocation {
    private final double latitude;
    private final double longitude;

    public MobLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
