// Stand-in for the UPnP control-point library's search response listener (g.a.d.c.d_2).
package g.a.d.c;

import g.a.d.f.f_2;

/**
 * Stand-in for the UPnP library's search response listener (g.a.d.c.d_2): c() gets each answer
 * to an M-SEARCH.
 */
public interface d_2 {
    void c(f_2 packet);
}
