/*
 * Distance between two points given by latitude and longitude in degrees, on a sphere the size of
 * the earth, in metres (haversine formula).
 */
package kd.hr.hom.formplugin.common;

/**
 * @description: 经纬度距离计算
 */
public final class PointUtil {

    /**
     * 地球平均半径（米）
     */
    private static final double EARTH_RADIUS = 6371000D;

    private PointUtil() {
    }

    /**
     * @return the distance in metres between (lat1, lng1) and (lat2, lng2)
     */
    public static Double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }
}
