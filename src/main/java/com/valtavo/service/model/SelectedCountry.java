package com.valtavo.service.model;

/**
 * The country chosen by the app, saved as JSON by VpnClientService.saveCountry
 */
public class SelectedCountry {

    private String countryCode;

    /**
     * The code is kept as given, without any check.
     */
    public SelectedCountry(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
