/*
 * Response carrying a list of LaunchImageEntity items in data along with BaseEntity's code and
 * message, all three printed by toString.
 */
package com.evsaria.newretail.model;

import java.util.List;

public class LaunchImageEntityRes extends BaseEntity {
    public List<LaunchImageEntity> data;

    @Override
    public String toString() {
        return "LaunchImageEntityRes{" +
                "data=" + data +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
