/*
 * Two shared Retrofit clients, null until assigned.
 */
package unnamed;

import retrofit2.Retrofit;

public final class ClientHolder {
    public static Retrofit weatherRetrofit;
    public static Retrofit appleRetrofit;
}
