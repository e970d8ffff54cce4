/*
 * Final, empty subclass of i that adds nothing to it.
 */
package c.i;

public final class g extends i {
}
