/*
 * One entry of the server's MD5 list: a file paired with its MD5 string, as handed on to
 * FileUtil.startIntegrityCheck.
 */
package com.evsaria.newretail.model;

public final class FileMd5Entity {
    public String md5;
    public String file;
    @Override
    public String toString() {
        return "FileMd5Entity{" +
                "file='" + file + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
