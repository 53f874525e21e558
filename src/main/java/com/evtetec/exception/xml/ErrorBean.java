/*
 * Holds one error description as four independent string properties: a code, a name, a text and a
 * location. Each has a plain getter and setter with no validation or defaults, so every field
 * stays null until it is set.
 */
package com.evtetec.exception.xml;

public class ErrorBean {
    private String errorCode;
    private String errorName;
    private String errorString;
    private String location;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorName() {
        return errorName;
    }

    public void setErrorName(String errorName) {
        this.errorName = errorName;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

}
