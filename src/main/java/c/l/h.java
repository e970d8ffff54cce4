/*
 * Final, empty subclass of t that adds nothing to it.
 */
package c.l;

public final class h extends t {
}
