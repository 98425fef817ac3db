/*
 * Response wrapper whose data field carries a VersionInfoEntity; toString prints it alongside the
 * code and message from BaseEntity.
 */
package com.evsaria.newretail.model;

public final class VersionInfoRes extends BaseEntity {

    public VersionInfoEntity data;

    @Override
    public String toString() {
        return "VersionInfoRes{" +
                "data=" + data +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
