// Stand-in for the showcase library's config (shrunk name). The caller changes no setting, so it holds none.
package j.a.a.a;

public class r {
}
