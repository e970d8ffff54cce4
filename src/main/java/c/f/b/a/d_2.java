/*
 * Marker interface extending a_2 that declares no members of its own.
 */
package c.f.b.a;

public interface d_2 extends a_2 {
}
