/*
 * Product and vendor details, each returned as a string: name, version and contact fields.
 */
package com.evtetec.config.info;

public interface ProductInfo {

    String getProductName();

    String getProductVersion();

    String getCompanyName();

    String getWebSite();

    String getAddress();

    String getPostCode();

    String getTelephone();

    String getFax();

    String getEmail();

}
