/*
 * Flattens the API's Country objects into a list of their codes, kept in input order. An empty
 * input gives an empty list, and a null input throws a NullPointerException.
 */
package com.valtavo.service.model;

import com.anchorfree.hydrasdk.api.data.Country;

import java.util.ArrayList;
import java.util.List;

public class CountryInfoList {

    private final List<String> countryCodes = new ArrayList<>();

    public static CountryInfoList fromCountries(List<Country> countries) {
        CountryInfoList list = new CountryInfoList();
        for (Country country : countries) {
            list.countryCodes.add(country.getCountry());
        }
        return list;
    }

    public List<String> getCountryCodes() {
        return countryCodes;
    }
}
