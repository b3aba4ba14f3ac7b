/*
 * Plain JUnit tests of Company on the JVM: how it joins middleware URLs with the web app name, and
 * which missing or blank fields make its remote preferences invalid. The company helper fills
 * every field the validity check reads, so each case clears only one of them.
 */
package br.com.raldazo.taxifonedriver.entity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CompanyTest {

    /**
     * A null varargs array is passed on as a null URL list, not an empty one.
     */
    private static Company company(String... middlewareUrls) {
        Company company = new Company();
        company.setMiddlewareUrlList(middlewareUrls == null ? null : Arrays.asList(middlewareUrls));
        company.setWebAppName("TaxifoneDriverServer");
        company.setLicenseKey("LK-1001");
        company.setInstallationToken("IT-1001");
        return company;
    }

    @Test
    public void middlewareHostsAreEachUrlWithTheWebAppName() {
        assertEquals(Arrays.asList("http://a:8080/TaxifoneDriverServer", "http://b/TaxifoneDriverServer"),
                company("http://a:8080", "http://b").getWebAppAddressAndName());
        // A null URL list yields an empty host list, not null and not an exception.
        assertEquals(Collections.emptyList(), company((String[]) null).getWebAppAddressAndName());
    }

    @Test
    public void remotePreferencesNeedHostsNameLicenseAndToken() {
        assertTrue(company("http://a", "http://b").isRemotePreferencesValid());

        assertFalse(company((String[]) null).isRemotePreferencesValid());
        // An empty URL list is as invalid as a null one.
        assertFalse(company().isRemotePreferencesValid());
        // "http://a, ,http://b" split and trimmed by the splash screen
        assertFalse(company("http://a", "", "http://b").isRemotePreferencesValid());
        Company noLicense = company("http://a");
        noLicense.setLicenseKey(null);
        assertFalse(noLicense.isRemotePreferencesValid());
        Company noToken = company("http://a");
        // An empty token is as invalid as a null license key.
        noToken.setInstallationToken("");
        assertFalse(noToken.isRemotePreferencesValid());
        Company noWebApp = company("http://a");
        noWebApp.setWebAppName(null);
        assertFalse(noWebApp.isRemotePreferencesValid());
    }
}
