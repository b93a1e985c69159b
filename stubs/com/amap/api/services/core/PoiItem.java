// Stand-in for the AMap services SDK's PoiItem: one place found by the POI search. Not the vendor's code.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;
    private final String cityName;
    private final String adName;
    private final String tel;
    private final int distance;

    /**
     * This constructor takes the city, district, phone and distance directly, unlike the AMap
     * PoiItem constructor, which takes an id, point, title and snippet.
     */
    public PoiItem(String title, String snippet, LatLonPoint latLonPoint, String cityName, String adName,
                   String tel, int distance) {
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
        this.cityName = cityName;
        this.adName = adName;
        this.tel = tel;
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public String getTel() {
        return tel;
    }

    public int getDistance() {
        return distance;
    }
}
