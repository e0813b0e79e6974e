/*
 * Marker type for the client RetrofitManager builds its default Retrofit from.
 */
package f.r.e.network;

public interface NetworkClient {
}
