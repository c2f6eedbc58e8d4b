// Stand-in for the Flutter engine's activity-aware plugin interface, under the shortened name
// AgofPlugin uses: attached to (m), detached for a configuration change (l), reattached (c) and
// detached from (p) the host activity.
package hd;

public interface a_2 {

  void m(c_2 binding);

  void l();

  void c(c_2 binding);

  void p();
}
