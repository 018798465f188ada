/*
 * Handles a request by passing the stored a and b, with request and response, to to.k.
 */
package unnamed;

public final class lo implements qm0 {
    public final zx0 a;
    public final to b;

    public lo(zx0 a, to b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final void a(tm0 request, km0 response) {

        to.k(this.a, this.b, request, response);

    }
}
