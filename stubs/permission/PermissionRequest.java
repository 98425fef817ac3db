/*
 * Unlike RxPermissions, which gets its answers through a headless fragment it adds itself, this
 * class learns them only from the static onRequestPermissionsResult. A request whose result is
 * never forwarded emits only the names already granted and never completes.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions, not served by any
 * registry). It asks through the activity's own {@link Activity#requestPermissions} and answers
 * with what the user granted, once the activity hands its result to
 * {@link #onRequestPermissionsResult} (SplashActivity does; BaseActivity through
 * JavaScriptInterface.onRequestPermissionsResult).
 */
public class PermissionRequest {
    private static final int REQUEST_CODE_BASE = 0x5200;
    private static final SparseArray<Pending> PENDING = new SparseArray<>();
    private static int nextCode = REQUEST_CODE_BASE;

    private final Activity activity;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    /** One {@link Permission} per name, then completes. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.create(emitter -> {
            List<String> ask = new ArrayList<>();
            for (String name : permissions) {
                if (activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                    emitter.onNext(new Permission(name, true));
                } else {
                    ask.add(name);
                }
            }
            // With no names at all this completes at once, where RxPermissions throws instead.
            if (ask.isEmpty()) {
                emitter.onComplete();
                return;
            }
            int code;
            synchronized (PENDING) {
                code = nextCode++;
                if (nextCode > REQUEST_CODE_BASE + 0xFF) {
                    nextCode = REQUEST_CODE_BASE;
                }
                PENDING.put(code, new Pending(emitter, ask.toArray(new String[0])));
            }
            activity.requestPermissions(ask.toArray(new String[0]), code);
        });
    }

    /** True when every one of the permissions is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(permission -> permission.granted).toObservable();
    }

    /** To be called from the activity's onRequestPermissionsResult; other request codes are ignored. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Pending pending;
        synchronized (PENDING) {
            pending = PENDING.get(requestCode);
            PENDING.remove(requestCode);
        }
        if (pending == null || pending.emitter.isDisposed()) {
            return;
        }
        if (permissions.length == 0) {
            // an interrupted request comes back empty: nothing was granted
            permissions = pending.names;
        }
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            pending.emitter.onNext(new Permission(permissions[i], granted));
        }
        pending.emitter.onComplete();
    }

    private static final class Pending {
        final ObservableEmitter<Permission> emitter;
        final String[] names;

        Pending(ObservableEmitter<Permission> emitter, String[] names) {
            this.emitter = emitter;
            this.names = names;
        }
    }
}
