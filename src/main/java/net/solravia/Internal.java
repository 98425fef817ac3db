/*
 * Declares abstract hooks for operations on OkHttp internals. These cover lenient header parsing,
 * applying a TLS connection spec to a socket, reading a response code from a builder, and finding,
 * adding, deduplicating or idling pooled connections. Callers reach them through the static
 * instance field, which stays null until a concrete subclass is assigned to it.
 */
package net.solravia;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RealConnectionPool;
import okhttp3.internal.connection.Transmitter;

public abstract class Internal {
    public static Internal instance;

    public Internal() {
    }

    /**
     * The single-string overload takes a whole header line; the other takes the name and value
     * already split.
     */
    public abstract void addLenient(Headers.Builder builder, String line);

    public abstract void addLenient(Headers.Builder builder, String name, String value);

    public abstract void applySpec(ConnectionSpec spec, SSLSocket socket, boolean fallback);

    public abstract int code(Response.Builder builder);

    public abstract boolean onConnectionIdle(ConnectionPool pool, RealConnection connection);

    public abstract Socket dedupeSocket(ConnectionPool pool, Address address, Transmitter allocation);

    public abstract boolean sameAddressIgnoringHost(Address first, Address second);

    public abstract RealConnection findConnection(ConnectionPool pool, Address address, Transmitter allocation, Route route);

    public abstract void addConnection(ConnectionPool pool, RealConnection connection);

    // OkHttp 3.14 keeps the route database inside RealConnectionPool (RouteDatabase is not public).
    public abstract RealConnectionPool getRouteDatabase(ConnectionPool pool);
}
