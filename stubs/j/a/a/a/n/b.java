// Stand-in for the showcase library's step listener (shrunk name): told when a showcase step is dismissed.
// An abstract class rather than an interface, so that a_2.a(findViewById(..)) resolves to a(View).
package j.a.a.a.n;

public abstract class b {

    public abstract void a();
}
