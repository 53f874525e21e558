/*
 * One named result with its type and path.
 */
package com.evtetec.config.action;

public interface ResultInfo {

    String getName();

    String getType();

    String getPath();

}
