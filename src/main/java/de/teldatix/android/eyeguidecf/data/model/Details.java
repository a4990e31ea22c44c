/*
 * Plain mutable holder for a coded entry's name, city, region and country.
 */
package de.teldatix.android.eyeguidecf.data.model;

public class Details {

    /**
     * code and parentCode are fixed by the constructors, and parentCode is set only by the
     * two-argument one. The other four fields stay null until their setters run.
     */
    private String name, city, region, country, code, parentCode;

    public Details(String code) {
        this.code = code;
    }

    public Details(String code, String parent_code) {
        this.code = code;
        this.parentCode = parent_code;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    public void setCountry(String country) {
        this.country = country;

    }

    public String getCountry() {
        return country;
    }
}
