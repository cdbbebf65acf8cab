// Stand-in for the UPnP control-point library's notify listener (g.a.d.c.b_2).
package g.a.d.c;

import g.a.d.f.f_2;

/**
 * Stand-in for the UPnP library's notify listener (g.a.d.c.b_2): b() gets each NOTIFY packet.
 */
public interface b_2 {
    void b(f_2 packet);
}
