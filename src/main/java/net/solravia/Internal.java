package net.solravia;

import M4.f_2;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

import okhttp3.B_2;
import okhttp3.D_2;
import okhttp3.j_2;
import okhttp3.k_2;
import okhttp3.s_2;

/**
 * Implementations are reached through the static instance, which is null until some code assigns
 * it. Callers need an instance set before they use it.
 */
public abstract class Internal {
    public static Internal instance;

    public Internal() {
    }

    public abstract void addLenient(s_2.a_2 builder, String line);

    public abstract void addLenient(s_2.a_2 builder, String name, String value);

    public abstract void applySpec(k_2 spec, SSLSocket socket, boolean fallback);

    public abstract int code(B_2.a_2 builder);

    public abstract boolean onConnectionIdle(j_2 pool, M4.c connection);

    public abstract Socket dedupeSocket(j_2 pool, okhttp3.a_2 address, f_2 allocation);

    public abstract boolean sameAddressIgnoringHost(okhttp3.a_2 first, okhttp3.a_2 second);

    public abstract M4.c findConnection(j_2 pool, okhttp3.a_2 address, f_2 allocation, D_2 route);

    public abstract void addConnection(j_2 pool, M4.c connection);

    public abstract M4.d getRouteDatabase(j_2 pool);
}
