/*
 * Turns a geocoder Address into a single display line in the Brazilian layout, joining only the
 * fields that are present and not empty.
 */
package br.com.raldazo.taxifonedriver.service;

import android.location.Address;

import br.com.raldazo.taxifonedriver.util.StringUtil;

public class AddressService {

    /**
     * "Rua, número - bairro, cidade - UF, CEP", leaving out the parts the geocoder did not give.
     * Without a street the first address line is used as is.
     */
    public static String formatAddress(Address address) {
        if (address == null) {
            return "";
        }

        if (StringUtil.isNullOrEmpty(address.getThoroughfare())) {
            // getMaxAddressLineIndex is -1 when the address has no lines, and that case gives ""
            // rather than calling getAddressLine.
            return StringUtil.valueOrElse(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null, "");
        }

        // Example: street "Rua A", number "10", district "Centro", state "SP", with no city or
        // postal code, gives "Rua A, 10 - Centro - SP".
        StringBuilder result = new StringBuilder(address.getThoroughfare());
        if (StringUtil.isNotNullOrEmpty(address.getSubThoroughfare())) {
            result.append(", ").append(address.getSubThoroughfare());
        }
        if (StringUtil.isNotNullOrEmpty(address.getSubLocality())) {
            result.append(" - ").append(address.getSubLocality());
        }
        if (StringUtil.isNotNullOrEmpty(address.getSubAdminArea())) {
            result.append(", ").append(address.getSubAdminArea());
        }
        if (StringUtil.isNotNullOrEmpty(address.getAdminArea())) {
            result.append(" - ").append(address.getAdminArea());
        }
        if (StringUtil.isNotNullOrEmpty(address.getPostalCode())) {
            result.append(", ").append(address.getPostalCode());
        }

        return result.toString();
    }
}
