/*
 * Mutable bean behind ProductInfo with nine string properties. Each is null until its setter runs
 * and is returned unchanged by its getter.
 */
package com.evtetec.config.info.impl;

import com.evtetec.config.info.ProductInfo;

public class ProductInfoImpl implements ProductInfo {
    private String productName;
    /**
     * Free text, so no version format or ordering is implied.
     */
    private String productVersion;
    private String companyName;
    /**
     * Stored as given; its form as a URL is not checked.
     */
    private String webSite;
    /**
     * The address and contact fields are independent strings that are neither parsed nor checked.
     */
    private String address;
    private String postCode;
    private String telephone;
    private String fax;
    private String email;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
