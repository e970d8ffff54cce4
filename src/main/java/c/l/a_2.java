/*
 * Final, empty subclass of c_2 that adds nothing to it.
 */
package c.l;

public final class a_2 extends c_2 {
}
