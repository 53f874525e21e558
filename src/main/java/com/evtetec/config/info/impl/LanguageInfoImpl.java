/*
 * Mutable bean behind LanguageInfo; the three strings stay null and isDefault stays false until
 * their setters run.
 */
package com.evtetec.config.info.impl;

import com.evtetec.config.info.LanguageInfo;

public class LanguageInfoImpl implements LanguageInfo {
    private String identifier;
    private String languageName;
    private String languageType;
    private boolean isDefault;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getLanguageType() {
        return languageType;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Named setDefault rather than setIsDefault, matching the JavaBeans property derived from
     * isDefault().
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

}
