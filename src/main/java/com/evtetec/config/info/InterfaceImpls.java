/*
 * One configured implementation entry: a name, a class name and a singleton flag.
 */
package com.evtetec.config.info;

public interface InterfaceImpls {

    String getName();

    String getClassName();

    boolean isSingleton();

}
