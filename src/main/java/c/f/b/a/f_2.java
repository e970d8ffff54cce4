/*
 * Marker interface that narrows d_2 further without declaring any members.
 */
package c.f.b.a;

public interface f_2 extends d_2 {
}
