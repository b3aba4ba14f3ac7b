package br.com.raldazo.taxifonedriver.entity;

import br.com.raldazo.taxifonedriver.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The company the app works for, with the settings of its properties file. Stored as JSON in the
 * preferences.
 */
public class Company {

    private String companyId;
    private String remoteId;
    private String companyName;
    private String licenseKey;
    private List<String> middlewareUrlList;
    private String webAppName;
    private String installationToken;
    private String password;

    public Company() {
    }

    /**
     * Each middleware URL joined with the web application name, e.g. "http://host:8080" and
     * "TaxifoneDriverServer" give "http://host:8080/TaxifoneDriverServer".
     */
    public List<String> getWebAppAddressAndName() {
        List<String> addresses = new ArrayList<>();
        if (middlewareUrlList != null) {
            for (String middlewareUrl : middlewareUrlList) {
                addresses.add(middlewareUrl + "/" + webAppName);
            }
        }
        return addresses;
    }

    /**
     * The remote properties give at least one middleware URL, none of them empty, a web
     * application name, a license key and an installation token.
     */
    public boolean isRemotePreferencesValid() {
        if (middlewareUrlList == null || middlewareUrlList.isEmpty()) {
            return false;
        }
        for (String middlewareUrl : middlewareUrlList) {
            if (StringUtil.isNullOrEmpty(middlewareUrl)) {
                return false;
            }
        }
        return !StringUtil.isNullOrEmpty(webAppName)
                && !StringUtil.isNullOrEmpty(licenseKey)
                && !StringUtil.isNullOrEmpty(installationToken);
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setMiddlewareUrlList(List<String> middlewareUrlList) {
        this.middlewareUrlList = middlewareUrlList;
    }

    public void setWebAppName(String webAppName) {
        this.webAppName = webAppName;
    }

    public void setInstallationToken(String installationToken) {
        this.installationToken = installationToken;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
