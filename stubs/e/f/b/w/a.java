// Stand-in for the Firebase Cloud Storage client (a cloud storage service, not served here): a
// reference to a storage location; nothing is stored or fetched.
package e.f.b.w;

public class a {
    private final String url;

    private a(String url) {
        this.url = url;
    }

    public static a c(String url) {
        return new a(url);
    }

    public a e() {
        return this;
    }
}
