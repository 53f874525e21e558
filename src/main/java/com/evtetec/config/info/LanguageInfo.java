/*
 * One configured language: identifier, name, type and a default flag.
 */
package com.evtetec.config.info;

public interface LanguageInfo {

    String getIdentifier();

    String getLanguageName();

    String getLanguageType();

    boolean isDefault();

}
