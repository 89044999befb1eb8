// Stand-in for the platform's map point option: the point a map control centres on.
package kd.bos.ext.form.dto;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapSelectPointOption {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setLng(double lng) {
        values.put("lng", lng);
    }

    public void setLat(double lat) {
        values.put("lat", lat);
    }

    public void setAddress(String address) {
        values.put("address", address);
    }

    public void setCity(String city) {
        values.put("city", city);
    }

    public void setTitle(String title) {
        values.put("title", title);
    }

    public void setProvince(String province) {
        values.put("province", province);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
