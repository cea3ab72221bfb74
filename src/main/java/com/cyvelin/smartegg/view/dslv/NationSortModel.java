package com.cyvelin.smartegg.view.dslv;

/**
 * One nation row: display name, dialing code ("0" for the all-nations entry), ISO country code,
 * flag image name under the nation_image assets, and its index letters.
 */
public class NationSortModel {
    private String name;
    private String code;
    private String country_code;
    private String imageName;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}
