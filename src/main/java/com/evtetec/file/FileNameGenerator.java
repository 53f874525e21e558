/*
 * Declares producing one file name, or several at once, optionally with a prefix.
 */
package com.evtetec.file;

public interface FileNameGenerator {

    String generateFileName();

    String generateFileName(String prefix);

    String[] generateFileName(int number);

    String[] generateFileName(int number, String prefix);
}
