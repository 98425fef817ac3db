/*
 * Holds one permission's name and answer; unlike RxPermissions' Permission, it has no
 * shouldShowRequestPermissionRationale flag.
 */
package permission;

/**
 * Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2, not served by any
 * registry): one permission's answer, as emitted by {@link PermissionRequest#requestEach}.
 */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
