/*
 * Final, empty subclass of m that adds nothing to it.
 */
package c.k;

public final class h extends m {
}
